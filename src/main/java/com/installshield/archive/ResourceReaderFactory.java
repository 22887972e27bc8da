package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Makes the readers of the resources an ArchiveWriter copies.
 */
public interface ResourceReaderFactory {
	/**
	 * The ArchiveEntry of each file in the archive at resourcePath.
	 */
	public Enumeration archiveEntries( String resourcePath ) throws IOException;
	/**
	 * Throws IOException when the class path holds no such resource.
	 */
	public ResourceReader createClassResourceReader( String path ) throws IOException;
	public ResourceReader createResourceReader( InputStream is ) throws IOException;
	public ResourceReader createResourceReader( URL url ) throws IOException;
	/**
	 * Reads the object as the XML that QJML writes with the schema of objectClass.
	 */
	public ResourceReader createDefinitionReader( Object object, Class objectClass ) throws IOException;
	public ResourceReader createOtherReader( String type, Object data ) throws UnknownResourceTypeException, IOException;
	/**
	 * The paths of the resources in the package, as Strings; none for a package that is not there.
	 */
	public Enumeration packageResources( String pkgName, boolean recurse ) throws IOException;
}
