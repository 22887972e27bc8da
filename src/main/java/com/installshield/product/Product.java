package com.installshield.product;

/**
 * The root of a product tree; it holds features and components.
 */
public class Product extends GenericSoftwareObject
{
}
