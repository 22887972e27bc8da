package com.installshield.product;

/**
 * A product made of other products: it holds product references only.
 */
public class Suite extends Product
{
}
