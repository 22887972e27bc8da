/*
 * Stand-in for the AS/400 host's client access class IFSFile: a path in the host's integrated
 * file system, a file of this machine (see AS400).
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;

public class IFSFile {

	private final AS400 system;
	private final String path;

	public IFSFile(AS400 system, String path) {
		this.system = system;
		this.path = path;
	}

	File local() {
		return system.local(path);
	}

	public String getAbsolutePath() {
		return path;
	}
	/** "/a/b" gives "/a", "/a" gives "/", "/" gives null. */
	public String getParent() {
		int slash = path.lastIndexOf('/');
		if (slash < 0 || path.equals("/")) return null;
		return slash == 0 ? "/" : path.substring(0, slash);
	}
	public boolean exists() throws IOException {
		return local().exists();
	}
	public boolean isDirectory() throws IOException {
		return local().isDirectory();
	}
	public boolean isFile() throws IOException {
		return local().isFile();
	}
	public long lastModified() throws IOException {
		return local().lastModified();
	}
	public long length() throws IOException {
		return local().length();
	}
	/** The names in this directory, or null when it is not one. */
	public String[] list() throws IOException {
		return local().list();
	}
	public boolean mkdirs() throws IOException {
		return local().mkdirs();
	}
	/** Deletes a file or an empty directory. */
	public boolean delete() throws IOException {
		return local().delete();
	}
}
