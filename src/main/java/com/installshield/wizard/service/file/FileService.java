package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

/**
 * The file system of the machine being installed to. The delete methods return 0 on success.
 */
public interface FileService
{
	public boolean fileExists( String name ) throws ServiceException;

	/**
	 * Returns null at the root.
	 */
	public String getParent( String name ) throws ServiceException;

	public boolean isDirectory( String name ) throws ServiceException;

	public boolean isDirectoryWritable( String name ) throws ServiceException;

	public void createDirectory( String name ) throws ServiceException;

	/**
	 * Removes an empty directory.
	 */
	public int deleteDirectory( String name ) throws ServiceException;

	public int deleteFile( String name ) throws ServiceException;
}
