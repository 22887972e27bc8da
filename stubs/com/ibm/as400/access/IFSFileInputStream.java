/*
 * Stand-in for the AS/400 host's client access class IFSFileInputStream: reads an IFS file of the
 * host (see AS400). The share option is not enforced.
 */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;

public class IFSFileInputStream extends FileInputStream {

	@Deprecated
	public IFSFileInputStream(AS400 system, IFSFile file, int shareOption) throws IOException {
		super(file.local());
	}
}
