package com.installshield.wizard;

import com.installshield.util.OperationRejectedException;

/**
 * A step of the wizard that does work: execute runs on its own thread while the wizard shows the
 * action's state through a progress renderer. A cancelable action may be suspended and canceled.
 */
public class WizardAction extends WizardBean
{
	private boolean cancelable = false;
	private RunnableWizardBeanState state = new RunnableWizardBeanState();

	public boolean isCancelable()
	{
		return cancelable;
	}

	public void setCancelable( boolean cancelable )
	{
		this.cancelable = cancelable;
	}

	/**
	 * Rejected unless the action is cancelable.
	 */
	public void cancel() throws OperationRejectedException
	{
		if ( !cancelable )
			throw new OperationRejectedException();
	}

	/**
	 * Rejected unless the action is cancelable.
	 */
	public void suspend() throws OperationRejectedException
	{
		if ( !cancelable )
			throw new OperationRejectedException();
		state.setSuspended( true );
	}

	public void resume()
	{
		state.setSuspended( false );
	}

	public RunnableWizardBeanState getState()
	{
		return state;
	}

	/**
	 * A renderer of the requested kind for this action's progress, or null when it has none.
	 */
	public ProgressRenderer getProgressRendererImpl( Class requested )
	{
		return null;
	}
}
