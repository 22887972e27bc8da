/*
 * Stand-in for the AS/400 host's client access class ServerStartupException: the host could not
 * be started (here: its folder cannot be created).
 */
package com.ibm.as400.access;

import java.io.IOException;

public class ServerStartupException extends IOException {

	private final int returnCode;

	ServerStartupException(String message, int returnCode) {
		super(message);
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
