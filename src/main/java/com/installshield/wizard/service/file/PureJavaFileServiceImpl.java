/*
 * Each method wraps the name in a fresh java.io.File and answers from it, so relative names
 * resolve against the working directory.
 */
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;

/**
 * The file service over java.io.File. The delete methods return 1 when nothing was deleted.
 */
public class PureJavaFileServiceImpl implements FileService
{
	public boolean fileExists( String name )
	{
		return new File( name ).exists();
	}

	public String getParent( String name )
	{
		return new File( name ).getParent();
	}

	public boolean isDirectory( String name )
	{
		return new File( name ).isDirectory();
	}

	public boolean isDirectoryWritable( String name )
	{
		// A writable plain file does not count as a writable directory.
		return new File( name ).isDirectory() && new File( name ).canWrite();
	}

	/**
	 * Missing parents are created too.
	 */
	public void createDirectory( String name ) throws ServiceException
	{
		// mkdirs returns false when the directory already exists, so asking to create an existing
		// directory also throws.
		if ( !new File( name ).mkdirs() )
			throw new ServiceException( new IOException( "could not create the directory " + name ) );
	}

	public int deleteDirectory( String name )
	{
		// A directory that still holds entries cannot be deleted and returns 1; a name that is a
		// plain file also returns 1 and is left in place.
		return ( new File( name ).isDirectory() && new File( name ).delete() ) ? 0 : 1;
	}

	public int deleteFile( String name )
	{
		// A directory given here is left in place and returns 1.
		return ( new File( name ).isFile() && new File( name ).delete() ) ? 0 : 1;
	}
}
