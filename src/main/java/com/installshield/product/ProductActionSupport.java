package com.installshield.product;

import com.installshield.util.Log;
import com.installshield.wizard.service.MutableOperationState;

/**
 * What the product service hands to an action that it installs or uninstalls.
 */
public interface ProductActionSupport extends Log
{
	public MutableOperationState getOperationState();
}
