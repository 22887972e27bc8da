package com.installshield.wizard;

import com.installshield.util.GenericProgress;

/**
 * The progress of a running action, and whether it is suspended. Resuming notifies the threads
 * that wait on the state.
 */
public class RunnableWizardBeanState extends GenericProgress
{
	private boolean suspended = false;

	public RunnableWizardBeanState()
	{
		clear();
	}

	public synchronized boolean isSuspended()
	{
		return suspended;
	}

	public synchronized void setSuspended( boolean suspended )
	{
		this.suspended = suspended;
		notifyAll();
	}
}
