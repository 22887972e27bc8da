package com.installshield.product.actions;

import com.installshield.product.ProductAction;

/**
 * The archive of the uninstaller that the install leaves in the product's location.
 */
public class UninstallerArchive extends ProductAction
{
}
