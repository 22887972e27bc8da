package com.installshield.wizard.service;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.util.Log;

import java.io.IOException;
import java.util.Locale;

/**
 * What a build offers the services it builds: it puts classes, packages, resource bundles,
 * resources and definitions into the installer, names the services the installer needs, and logs.
 */
public interface ServiceBuilderSupport extends ArchiveBuilderSupport, Log
{
	public void putPackage( String pkgName ) throws IOException;

	public void putClass( String className ) throws IOException;

	public void putResourceBundles( String baseName, Locale[] locales ) throws IOException;

	public Locale[] getSelectedLocales();

	public void putDefinition( Object object, Class objectClass, String resourcePath ) throws IOException;

	/**
	 * Puts the file at localPath into the installer, where ProductAction.getResource(name) finds it.
	 */
	public void putResource( String localPath, String name ) throws IOException;

	public void putRequiredService( String name );
}
