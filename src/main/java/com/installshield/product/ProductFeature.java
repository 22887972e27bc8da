package com.installshield.product;

/**
 * A part of a product the user may choose; it holds components.
 */
public class ProductFeature extends GenericSoftwareObject
{
}
