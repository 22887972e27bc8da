package com.installshield.product;

/**
 * A unit of install; it holds the actions that install it.
 */
public class ProductComponent extends GenericSoftwareObject
{
}
