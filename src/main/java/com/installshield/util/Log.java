package com.installshield.util;

/**
 * Receives events by type: "err", "wrn" or "msg1".
 */
public interface Log
{
	public void logEvent(Object source, String type, Object msg);
}
