package com.installshield.util;

/**
 * Receives the events an ArchiveWriter logs, such as "wrn" or "progress".
 */
public interface LogListener
{
	public void eventLogged(Object source, String type, Object data);
}
