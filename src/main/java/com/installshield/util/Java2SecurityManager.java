package com.installshield.util;

import java.security.Permission;

/**
 * Both overloads return without throwing, so every permission check passes once this manager is
 * installed.
 */
public class Java2SecurityManager extends SecurityManager {

	public Java2SecurityManager() {
		super();
	}
	
	/**
	 * Overrides the checkPermission method in
	 * SecurityManager so that nothing ever gets
	 * denied.
	 */
	public void checkPermission( Permission permission )
	{
		return;
	}

	/**
	 * Overrides the checkPermission method in
	 * SecurityManager so that nothing ever gets
	 * denied.
	 */
	public void checkPermission( Permission permission, Object context )
	{
		return;
	}
}
