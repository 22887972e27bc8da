package com.installshield.product;

/**
 * Puts what it needs at install time into the installer.
 */
public interface ProductBuilder
{
	public void build( ProductBuilderSupport support );
}
