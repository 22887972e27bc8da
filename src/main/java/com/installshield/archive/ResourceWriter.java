package com.installshield.archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * The place in an archive that one resource is copied to. Its toString names that place.
 */
public interface ResourceWriter {
	public OutputStream open() throws IOException;
	public void close( OutputStream os ) throws IOException;
	/**
	 * The time the place was last written, or null when it is not known.
	 */
	public Date getDate();
}
