/*
 * Stand-in for the AS/400 host's client access class AS400 (the project does not use the host's
 * client jar). The host's integrated file system is this machine's, as if mounted at its root, so
 * the installer's file service and the IFS classes reach the same files; its libraries and save
 * files (/QSYS.LIB/...) lie in a local folder named by the system property as400.root (default
 * <java.io.tmpdir>/as400). Each AS400 object is one job with its own QTEMP library. The release
 * comes from the system properties as400.version, as400.release and as400.modification (default
 * V5R4M0).
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class AS400 {

	private static final String QTEMP = "/QSYS.LIB/QTEMP.LIB";
	private static final AtomicInteger jobs = new AtomicInteger();

	private final String systemName;
	private final String job = ProcessHandle.current().pid() + "_" + jobs.incrementAndGet();

	/** No sign-on prompt: the stand-in host is on this machine. */
	public AS400() {
		this(null);
	}
	public AS400(String systemName) {
		this.systemName = systemName;
	}
	public AS400(String systemName, String userId) {
		this(systemName);
	}
	@Deprecated
	public AS400(String systemName, String userId, String password) {
		this(systemName);
	}

	public void setGuiAvailable(boolean guiAvailable) {
		// nothing is ever shown
	}
	/** The programs always reach the host from outside, so the remote branches run. */
	public boolean isLocal() {
		return false;
	}
	public String getSystemName() {
		return systemName != null ? systemName : "localhost";
	}

	public int getVersion() throws AS400SecurityException, IOException {
		connect();
		return Integer.getInteger("as400.version", 5);
	}
	public int getRelease() throws AS400SecurityException, IOException {
		connect();
		return Integer.getInteger("as400.release", 4);
	}
	public int getModification() throws AS400SecurityException, IOException {
		connect();
		return Integer.getInteger("as400.modification", 0);
	}
	public int getVRM() throws AS400SecurityException, IOException {
		return (getVersion() << 16) | (getRelease() << 8) | getModification();
	}

	/** Reaching the host means reaching its folder, which must be writable. */
	private static void connect() throws AS400SecurityException, IOException {
		File root = root();
		if (!root.isDirectory() && !root.mkdirs())
			throw new ServerStartupException("Host folder " + root + " cannot be created.", 1);
		if (!root.canWrite())
			throw new AS400SecurityException("Not authorized to host folder " + root + ".");
	}

	private static File root() {
		return new File(System.getProperty("as400.root", new File(System.getProperty("java.io.tmpdir"), "as400").getPath()));
	}

	/** The local file behind an IFS path; QSYS names are upper case, QTEMP belongs to this job. */
	File local(String path) {
		String upper = path.toUpperCase();
		if (upper.startsWith(QTEMP))
			return new File(root(), QTEMP + "/" + job + upper.substring(QTEMP.length()));
		return upper.startsWith("/QSYS.LIB") ? new File(root(), upper) : new File(path);
	}
}
