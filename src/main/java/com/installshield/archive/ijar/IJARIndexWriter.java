package com.installshield.archive.ijar;

import com.installshield.util.MD5;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The index of an IJAR archive: the number of entries, then for each its digest in hex (the name
 * of its zip entry), file name, type, size, time and extra bytes.
 */
class IJARIndexWriter
{
	private Vector entries = new Vector();

	void addEntry( IJAREntry entry )
	{
		entries.addElement( entry );
	}

	/**
	 * Leaves the stream open.
	 */
	void write( OutputStream out ) throws IOException
	{
		DataOutputStream data = new DataOutputStream( out );
		data.writeInt( entries.size() );
		for ( int i = 0; i < entries.size(); i++ )
		{
			IJAREntry entry = (IJAREntry)entries.elementAt( i );
			data.writeUTF( MD5.toHex( entry.digest ) );
			data.writeUTF( entry.fileName );
			data.writeInt( entry.type );
			data.writeLong( entry.size );
			data.writeLong( entry.lastModified );
			data.writeInt( ( entry.extra != null ) ? entry.extra.length : 0 );
			if ( entry.extra != null )
				data.write( entry.extra );
		}
		data.flush();
	}
}
