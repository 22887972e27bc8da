package com.installshield.wizard;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A progress renderer that tells its cancel listeners when the user asks to cancel.
 */
public abstract class AbstractCancelableProgressRenderer implements ProgressRenderer
{
	private ActionListener cancelListener;

	public void addCancelListener( ActionListener l )
	{
		cancelListener = AWTEventMulticaster.add( cancelListener, l );
	}

	protected void fireCancelPerformed()
	{
		if ( cancelListener != null )
			cancelListener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "cancel" ) );
	}
}
