/*
 * Stand-in for the AS/400 host's client access class IFSFileOutputStream: writes an IFS file of
 * the host (see AS400). Opening fails when the parent directory is missing. The share
 * option and CCSID are not enforced; the bytes are written as given.
 */
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;

public class IFSFileOutputStream extends FileOutputStream {

	public IFSFileOutputStream(AS400 system, String name) throws IOException {
		super(system.local(name));
	}
	@Deprecated
	public IFSFileOutputStream(AS400 system, IFSFile file, int shareOption, boolean append, int ccsid) throws IOException {
		super(file.local(), append);
	}
}
