package com.installshield.product.service.product;

/**
 * Supplies the product trees that references point to.
 */
public interface ProductTreeSource
{
}
