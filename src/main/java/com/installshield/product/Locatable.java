package com.installshield.product;

/**
 * Has an install location: absolute, relative to its parent's, or blank to use its parent's.
 */
public interface Locatable
{
	public String getInstallLocation();
}
