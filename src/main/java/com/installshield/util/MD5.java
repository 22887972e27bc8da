package com.installshield.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the bytes written to it.
 */
public class MD5
{
	private MessageDigest digest;

public MD5()
{
	try
	{
		digest = MessageDigest.getInstance("MD5");
	}
	catch(NoSuchAlgorithmException e)
	{
		// every Java platform has MD5
		throw new Error(e.toString());
	}
}
public void write(byte[] buf, int off, int len)
{
	digest.update(buf, off, len);
}
/**
 * The 16-byte hash of everything written so far.
 */
public byte[] toHash()
{
	return digest.digest();
}
public static String toHex(byte[] hash)
{
	StringBuffer hex = new StringBuffer();
	for (int i = 0; i < hash.length; i++)
		hex.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1));
	return hex.toString();
}
}
