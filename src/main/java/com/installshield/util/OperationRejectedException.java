package com.installshield.util;

/**
 * Thrown when an operation is not allowed, such as adding a bean under a parent that does not take
 * it.
 */
public class OperationRejectedException extends Exception
{
public OperationRejectedException() {}
}
