package com.installshield.product.actions;

import com.installshield.product.ProductAction;

/**
 * Finds the Java runtime that starts the uninstaller.
 */
public class UninstallerJVMResolution extends ProductAction
{
}
