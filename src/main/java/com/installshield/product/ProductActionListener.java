/*
 * Implemented by objects that take ProductActionEvents through one callback.
 */
package com.installshield.product;

import java.util.EventListener;

public interface ProductActionListener extends EventListener
{
	public void productActionPerformed( ProductActionEvent event );
}
