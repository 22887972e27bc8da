package com.installshield.product;

/**
 * A condition on a software object, built into the installer with it.
 */
public abstract class ProductBeanCondition implements ProductBuilder
{
}
