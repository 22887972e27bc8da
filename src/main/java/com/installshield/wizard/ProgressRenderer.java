package com.installshield.wizard;

import com.installshield.util.Progress;

/**
 * Shows the progress of an action while it runs.
 */
public interface ProgressRenderer
{
	public void setCancelable( boolean cancelable );

	public void startProgress();

	public void updateProgress( Progress progress );

	public void endProgress();
}
