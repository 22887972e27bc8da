package com.installshield.product;

/**
 * Holds a place in the tree; any bean may hold one.
 */
public class ProductBeanPlaceHolder extends ProductBean
{
}
