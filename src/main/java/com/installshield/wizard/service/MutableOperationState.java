package com.installshield.wizard.service;

/**
 * The state of a running operation as the product actions see it.
 */
public interface MutableOperationState
{
	/**
	 * Reports done of total units of the running action, whose estimated time to install is
	 * timeToInstall.
	 */
	public void updatePercentComplete( long timeToInstall, long done, long total );

	public boolean isCanceled();
}
