package com.installshield.util;

/**
 * A method that "$name(args)" calls once it is added to a StringResolver. The result is resolved
 * again.
 */
public interface StringResolverMethod
{
	public String getName();
	public String invoke(String[] args);
}
