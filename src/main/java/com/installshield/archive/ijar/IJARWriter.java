package com.installshield.archive.ijar;

import com.installshield.util.FileAttributes;
import com.installshield.util.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class IJARWriter 
{
	private IJARIndexWriter index;
	private ZipOutputStream zipOut;
	private int currentOffset = 0;
	
	public IJARWriter( OutputStream out )
	{
		index = new IJARIndexWriter();
		zipOut = new ZipOutputStream( out );
	}
	
	public IJAREntry addFile( String path, int fileType, String fileName, FileAttributes attrs, long lastModified, byte[] extra ) throws IOException
	{
		// Builds the file's file: URL, so both overloads read content through URL streams.
		return addFile( new File( path ).toURI().toURL(), fileType, fileName, attrs, lastModified, extra );
	}
	
	/**
	 * Reads the file twice. The first pass computes the digest, size and type; the second copies
	 * the bytes into a zip entry named by the hex digest, so identical contents are stored once.
	 * An empty file gets size 0 and type ASCII.
	 */
	public IJAREntry addFile( URL fileURL, int fileType, String fileName, FileAttributes attrs, long lastModified, byte[] extra ) throws IOException
	{
		InputStream in = fileURL.openStream();
		MD5 digest = new MD5();
		
		int len;
		byte[] buf = new byte[ 5 * 1024 ];
		
		long fileSize = 0;
		
		try
		{
			while ( ( len = in.read( buf ) ) != -1 )
			{
				digest.write( buf, 0, len );
				fileSize += len;
			
				// if file type is unknown, determine if its ascii or binary...
				if ( fileType == IJAREntry.UNKNOWN )
				{
					// if any byte is outside the 7-bit ASCII range, classify file as binary...
					for ( int i = 0; i < len; i++ )
					{
						// Java bytes are signed, so values 0x80 to 0xFF arrive negative and mark the
						// file BINARY. Once the type is known, later buffers skip this scan.
						if ( ( buf[ i ] < 0 ) || ( buf[ i ] > 127 ) )
						{
							fileType = IJAREntry.BINARY;
						}
					}
				}
			}
		}
		finally
		{
			in.close();
		}
		
		// if type is still unknown by the end of the file, ascii!
		if ( fileType == IJAREntry.UNKNOWN )
			fileType = IJAREntry.ASCII;
		
		byte[] fileDigest = digest.toHash();
		
		// create the index entry...
		IJAREntry entry = new IJAREntry( fileDigest, fileName, fileType, fileSize, attrs, lastModified, extra );
			
		// cause the file to be added to the zip stream...
		ZipEntry zipEntry = new ZipEntry( MD5.toHex( fileDigest ) );
		
		try
		{
			zipOut.putNextEntry( zipEntry );
		
			in = fileURL.openStream();
		
			try
			{
				while ( ( len = in.read( buf ) ) != -1 )
					zipOut.write( buf, 0, len );
			}
			finally
			{
				in.close();
			}
		
			zipOut.closeEntry();
		}
		catch ( ZipException x )
		{
			// we got a zip file with this digest already...
			if ( !x.getMessage().startsWith( "duplicate" ) )
				throw x;
		}
		
		// add the entry to the index...
		index.addEntry( entry );
		// Counts index entries, duplicates included, not zip entries.
		currentOffset++;
		
		return entry;
	}
	
	public void close() throws IOException
	{
		// add the index to the zip file...
		ZipEntry zipEntry = new ZipEntry( "index" );
		
		// The index entry goes last, after all content entries. Call close once, after the final
		// addFile.
		zipOut.putNextEntry( zipEntry );
		index.write( zipOut );
		zipOut.closeEntry();
		
		zipOut.close();
	}
	
	public int currentOffset()
	{
		return currentOffset;
	}
}
