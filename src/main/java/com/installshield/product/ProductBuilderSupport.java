package com.installshield.product;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.archive.BuildListener;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.wizard.service.ServiceBuilderSupport;

import java.io.IOException;

/**
 * What ProductWriter hands to the product beans it builds. Each call goes to the service builder
 * support.
 */
public class ProductBuilderSupport implements ArchiveBuilderSupport
{
	private ServiceBuilderSupport support;
	private UninstallerArchive uninstaller;

	/**
	 * Each class put goes into the uninstaller that the install writes as well.
	 */
	public ProductBuilderSupport( ServiceBuilderSupport support, UninstallerArchive uninstaller )
	{
		this.support = support;
		this.uninstaller = uninstaller;
	}

	public void putClass( String className ) throws IOException
	{
		support.putClass( className );
		if ( !uninstaller.getClasses().contains( className ) )
			uninstaller.getClasses().addElement( className );
	}

	public void putResource( String localPath, String name ) throws IOException
	{
		support.putResource( localPath, name );
	}

	public void logEvent( Object source, String type, Object msg )
	{
		support.logEvent( source, type, msg );
	}

	public void addBuildListener( BuildListener l )
	{
		support.addBuildListener( l );
	}

	public void removeBuildListener( BuildListener l )
	{
		support.removeBuildListener( l );
	}
}
