package com.installshield.archive;

import java.io.IOException;

/**
 * Makes the writers of an archive laid out as a class path: classes, definitions and files all go
 * where a class loader over the archive finds them as resources, a definition "/a.xml" as "a.xml"
 * and the file resource "dir/b.txt" as "dir/b.txt".
 */
public abstract class ResourceWriterFactory {
	public abstract String getResourceRoot();

	public abstract ResourceWriter createClassResourceWriter( String path ) throws IOException;

	public ResourceWriter createClassWriter( String className ) throws IOException {
		return createClassResourceWriter( className.replace( '.', '/' ) + ".class" );
	}

	public ResourceWriter createDefinitionWriter( String path ) throws IOException {
		return createClassResourceWriter( path.startsWith( "/" ) ? path.substring( 1 ) : path );
	}

	public ResourceWriter createFileResourceWriter( String path ) throws IOException {
		return createClassResourceWriter( path );
	}

	/**
	 * No other types of resource are known.
	 */
	public ResourceWriter createOtherWriter( String type, Object path ) throws UnknownResourceTypeException, IOException {
		throw new UnknownResourceTypeException( type );
	}
}
