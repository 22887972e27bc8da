package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The source of one resource an ArchiveWriter copies. Two readers of the same source are equal, so
 * that putting a source again replaces the earlier pair.
 */
public interface ResourceReader {
	public InputStream open() throws IOException;
	public void close( InputStream is ) throws IOException;
	public long getSize() throws IOException;
	/**
	 * The time the source last changed, or null when it is not known.
	 */
	public Date getDate();
}
