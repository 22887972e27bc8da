/*
 * Stand-in for the AS/400 host's client access class AS400SecurityException: the sign-on to the
 * host failed (here: the host folder is not writable).
 */
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {

	AS400SecurityException(String message) {
		super(message);
	}
}
