package com.installshield.qjml;

/**
 * Marks a type whose bean properties QJML reads and writes.
 */
public interface PropertyAccessible
{
}
