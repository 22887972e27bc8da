package com.installshield.archive;

/**
 * Decides whether, and how, an entry of an archive is copied; it may replace the entry's writer.
 */
public interface ArchiveFilter {
	public boolean filter( ArchiveEntry entry, ResourceWriterFactory factory );
}
