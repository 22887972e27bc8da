package com.installshield.archive;

/**
 * Told when a build starts and finishes, and when its archive is about to be written and has been
 * written.
 */
public interface BuildListener {
	public void buildStarted( BuildEvent event );
	public void buildFinished( BuildEvent event );
	public void writeStarting( BuildEvent event );
	public void writeFinished( BuildEvent event );
}
