package com.installshield.product;

/**
 * Refers to a product that a suite installs.
 */
public class ProductReference extends SoftwareObjectReference
{
}
