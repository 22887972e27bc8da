/*
 * Accumulates byte counts per key, merges other tables key by key, and totals the counts of every
 * key.
 */
package com.installshield.product;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Bytes needed on disk, summed per key (a directory or volume).
 */
public class RequiredBytesTable
{
	private Hashtable bytes = new Hashtable();

	public void addBytes( String key, long count )
	{
		Long sum = (Long)bytes.get( key );
		// A missing key starts from 0, so adding 100 and then 50 to "/opt" stores 150.
		bytes.put( key, Long.valueOf( count + ( sum != null ? sum.longValue() : 0 ) ) );
	}

	public void addBytes( RequiredBytesTable table )
	{
		for ( Enumeration keys = table.bytes.keys(); keys.hasMoreElements(); )
		{
			String key = (String)keys.nextElement();
			// Merging goes through addBytes, so a key found in both tables gets the sum.
			addBytes( key, ((Long)table.bytes.get( key )).longValue() );
		}
	}

	public long getTotalBytes()
	{
		long total = 0;
		for ( Enumeration counts = bytes.elements(); counts.hasMoreElements(); )
			total += ((Long)counts.nextElement()).longValue();
		return total;
	}
}
