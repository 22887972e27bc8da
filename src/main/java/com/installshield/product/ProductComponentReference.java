package com.installshield.product;

/**
 * Refers to a component defined elsewhere.
 */
public class ProductComponentReference extends SoftwareObjectReference
{
}
