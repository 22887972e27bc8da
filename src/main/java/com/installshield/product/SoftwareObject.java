package com.installshield.product;

/**
 * Installable software that its key identifies.
 */
public interface SoftwareObject extends Locatable
{
	public SoftwareObjectKey getKey();
}
