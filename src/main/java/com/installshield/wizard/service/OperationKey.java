package com.installshield.wizard.service;

/**
 * Names an operation that a service runs in the background.
 */
public interface OperationKey
{
}
