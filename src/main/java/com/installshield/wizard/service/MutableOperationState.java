package com.installshield.wizard.service;

/**
 * The state of a running operation as the product actions see it.
 */
public interface MutableOperationState
{
	/**
	 * Reports that done of the total units of the running action are complete so far; its
	 * estimated time to install is timeToInstall.
	 */
	public void updatePercentComplete( long timeToInstall, long done, long total );

	public boolean isCanceled();
}
