package com.installshield.product.service.registry;

/**
 * The record of the software installed on this machine.
 */
public interface RegistryService
{
}
