package com.installshield.archive;

import com.installshield.qjml.QJML;
import com.installshield.qjml.QJMLException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads classes and resources from a class path root: a directory, or a jar or zip file.
 */
public class StandardResourceReaderFactory implements ResourceReaderFactory {
	private File root;

public StandardResourceReaderFactory( String resourcePath ) {
	root = new File( resourcePath ).getAbsoluteFile();
}
/**
 * The archive is a class path root too: a jar or zip file, or a directory.
 */
public Enumeration archiveEntries( String resourcePath ) throws IOException {
	StandardResourceReaderFactory archive = new StandardResourceReaderFactory( resourcePath );
	Vector entries = new Vector();
	for ( Enumeration e = archive.resources(); e.hasMoreElements(); ) {
		String name = (String)e.nextElement();
		entries.addElement( new ArchiveEntry( name, archive.createClassResourceReader( name ) ) );
	}
	return entries.elements();
}
public ResourceReader createClassResourceReader( String path ) throws IOException {
	URL url = null;
	if ( root.isDirectory() ) {
		File file = new File( root, path );
		if ( file.isFile() ) {
			url = file.toURI().toURL();
		}
	}
	else {
		ZipFile zip = new ZipFile( root );
		try {
			if ( zip.getEntry( path ) != null ) {
				url = new URL( "jar:" + root.toURI() + "!/" + path );
			}
		}
		finally {
			zip.close();
		}
	}
	if ( url == null ) {
		throw new FileNotFoundException( path + " in " + root );
	}
	return new Reader( url, null );
}
public ResourceReader createResourceReader( InputStream is ) {
	return new Reader( is, null );
}
public ResourceReader createResourceReader( URL url ) {
	return new Reader( url, null );
}
public ResourceReader createDefinitionReader( Object object, Class objectClass ) {
	return new Reader( object, objectClass );
}
public ResourceReader createOtherReader( String type, Object data ) throws UnknownResourceTypeException {
	throw new UnknownResourceTypeException( type );
}
public Enumeration packageResources( String pkgName, boolean recurse ) throws IOException {
	String dir = pkgName.replace( '.', '/' ) + "/";
	Vector paths = new Vector();
	for ( Enumeration e = resources(); e.hasMoreElements(); ) {
		String path = (String)e.nextElement();
		if ( path.startsWith( dir ) && ( recurse || ( path.indexOf( '/', dir.length() ) < 0 ) ) ) {
			paths.addElement( path );
		}
	}
	return paths.elements();
}
/**
 * The paths of all files under the root, with '/' between names.
 */
private Enumeration resources() throws IOException {
	Vector paths = new Vector();
	if ( root.isDirectory() ) {
		addFiles( root, "", paths );
	}
	else {
		ZipFile zip = new ZipFile( root );
		try {
			for ( Enumeration e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				if ( !entry.isDirectory() ) {
					paths.addElement( entry.getName() );
				}
			}
		}
		finally {
			zip.close();
		}
	}
	return paths.elements();
}
/**
 * Adds the path of each file under dir, dirPath being the path of dir itself; a linked directory
 * is left out.
 */
private static void addFiles( File dir, String dirPath, Vector paths ) {
	File[] files = dir.listFiles();
	for ( int i = 0; i < files.length; i++ ) {
		if ( files[i].isDirectory() && !Files.isSymbolicLink( files[i].toPath() ) ) {
			addFiles( files[i], dirPath + files[i].getName() + "/", paths );
		}
		else if ( files[i].isFile() ) {
			paths.addElement( dirPath + files[i].getName() );
		}
	}
}

/**
 * Reads a URL, a stream, or an object as the XML of its definition. The XML is made each time it
 * is read, so it holds what the object has when the archive is written.
 */
private static class Reader implements ResourceReader {
	private Object source;
	private Class definitionClass;

	Reader( Object source, Class definitionClass ) {
		this.source = source;
		this.definitionClass = definitionClass;
	}
	public InputStream open() throws IOException {
		if ( source instanceof URL ) {
			return ( (URL)source ).openStream();
		}
		if ( source instanceof InputStream ) {
			return (InputStream)source;
		}
		try {
			return new ByteArrayInputStream( QJML.express( source, definitionClass ).getBytes( "UTF-8" ) );
		}
		catch( QJMLException e ) {
			throw new IOException( e.getMessage() );
		}
	}
	public void close( InputStream is ) throws IOException {
		is.close();
	}
	public long getSize() throws IOException {
		if ( source instanceof URL ) {
			return ( (URL)source ).openConnection().getContentLengthLong();
		}
		return open().available();
	}
	public Date getDate() {
		try {
			return ( source instanceof URL ) ? new Date( ( (URL)source ).openConnection().getLastModified() ) : null;
		}
		catch( IOException e ) {
			return null;
		}
	}
	/**
	 * A URL is compared by its text; a stream or an object is the same only as itself.
	 */
	private Object key() {
		return ( source instanceof URL ) ? ( (URL)source ).toExternalForm() : source;
	}
	public boolean equals( Object o ) {
		return ( o instanceof Reader ) && key().equals( ( (Reader)o ).key() );
	}
	public int hashCode() {
		return key().hashCode();
	}
	public String toString() {
		return key().toString();
	}
}
}
