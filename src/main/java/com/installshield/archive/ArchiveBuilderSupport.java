package com.installshield.archive;

/**
 * What a build hands to the beans it builds. Listeners may remove themselves while an event is
 * being fired.
 */
public interface ArchiveBuilderSupport {
	public void addBuildListener( BuildListener l );
	public void removeBuildListener( BuildListener l );
}
