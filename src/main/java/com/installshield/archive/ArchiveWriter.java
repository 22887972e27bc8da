package com.installshield.archive;

import com.installshield.util.ClassUtils;
import com.installshield.util.GenericProgress;
import com.installshield.util.LogListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

/**
* Generic utility for writing an archive.
*/
public class ArchiveWriter {
    /** LogListener message type */
	public static final String WRITE_STARTED = "msg1.write.started";
	/** LogListener message type */
	public static final String WRITE_FINISHED = "msg1.write.finished";
	/** LogListener message type */
	public static final String PROGRESS = "progress";	
	
	// reader class mapped to a hashtable of ResourceReaders and their ResourceWriters
	private Hashtable resources = new Hashtable();	
	
	// resource reader and writer factories
	private ResourceReaderFactory readerFactory;
	private ResourceWriterFactory writerFactory;
	
	/**
	 * While null, nothing is skipped and no writes are recorded.
	 */
	private ArchiveWriterRecord record = null;
	
	// whether to calculate progress(this can be expensive if there 
	// are many entries being written)
	private boolean calculateProgress = true;
	
	private Hashtable addedPackages = new Hashtable();
	private Vector logListeners = new Vector();
	
	private boolean canceled = false;
	
/**
* Constructor.
*/
protected ArchiveWriter() {
}
/**
* Constructor.
* @param rf reader factory
* @param wf writer factory
*/
public ArchiveWriter( ResourceReaderFactory rf, ResourceWriterFactory wf ) {
	initialize( rf, wf );	
}
/**
* Adds a log listener for reporting events.
* @param l LogListener object
*/
public void addLogListener( LogListener l ) {
	logListeners.addElement( l );
}
/**
* Cancels a write in progress.
*/
public void cancel() {
	// The flag is never reset, so a canceled writer stays canceled for any later write().
	canceled = true;
}
/**
* Creates instance for writing to a directory.
* @param rip reader resource path
* @param wip writer resource path
* @param prefix writer prefix
* @return writer instance
* @exception IOException error occurred
*/
public static ArchiveWriter createDirectoryArchiveWriter( String rip, String wip, String prefix )
	throws IOException
{
	return new ArchiveWriter( new StandardResourceReaderFactory( rip ),
		new DirectoryResourceWriterFactory( wip, prefix ) );
}
/**
* Creates instance for writing to a ZIP archive.
* @param rip reader resource path
* @param zos writer stream
* @param prefix writer prefix
* @return writer instance
* @exception IOException error occurred
*/
public static ArchiveWriter createZipArchiveWriter( String rip, ZipOutputStream zos, String prefix )
	throws IOException
{
	return new ArchiveWriter( new StandardResourceReaderFactory( rip ),
		new ZipResourceWriterFactory( zos, prefix ) );
}
/**
* Gets calculate progress flag.
* @return calculate progress flag
*/
public boolean getCalculateProgress() {
	return calculateProgress;
}
/**
* Gets the archive writer record.
* @return record
*/
public ArchiveWriterRecord getRecord() {
	return record;
}
/**
* Gets the reader factory
* @return reader factory
*/
public ResourceReaderFactory getResourceReaderFactory() {
	return readerFactory;
}
/**
* Gets the writer resource root
* @return root
*/
public String getResourceRoot() {
	return writerFactory.getResourceRoot();
}
/**
* Gets the writer factory.
* @return factory
*/
public ResourceWriterFactory getResourceWriterFactory() {
	return writerFactory;
}
/**
 * Keys are reader classes; a static getTypeDescription() is called by reflection and any failure
 * falls back to a display name.
 */
private String getTypeDescription( Object o ) {
	if ( o instanceof Class ) {
		try {
			return (String)( (Class)o ).getMethod( "getTypeDescription" ).invoke( null );
		}
		catch( Throwable t ) {	}
	}
	return ClassUtils.createObjectDisplayName( o );
}
/**
* Initialize method (should only be called internally).
* @param rf reader factory
* @param wf writer factory
*/
protected void initialize( ResourceReaderFactory rf, ResourceWriterFactory wf ) {
	// The writer factory is checked and stored before the reader factory is checked.
	if ( wf == null ) {
		throw new IllegalArgumentException( "writerFactory cannot be null" );
	}
	writerFactory = wf;
	if ( rf == null ) {
		throw new IllegalArgumentException( "readerFactory cannot be null" );
	}
	readerFactory = rf;
}
/**
* Indicates whether cancel() was called.
* @return true if cancel was called
*/
public boolean isCanceled() {
	return canceled;
}
public void logEvent( String type, Object data ) {
	// Listeners are called in the order they were added, on the caller's thread.
	for ( int i = 0; i < logListeners.size(); i++ ) {
		( (LogListener)logListeners.elementAt(i) ).eventLogged( this, type, data );
	}
}
/**
* Copy all entries from an archive to this writer.
* @param resourcePath resource path
* @param filter filter class whose #filter method is called to determine 
* if and how resources should be written
* @exception IOException error occurred
*/
public void putArchive( String resourcePath, ArchiveFilter filter ) throws IOException {
	Enumeration e = readerFactory.archiveEntries( resourcePath );
	while( e.hasMoreElements() ) {
		ArchiveEntry entry = (ArchiveEntry)e.nextElement();			
			
		// create a classfile resource writer for this entry
		entry.setWriter( writerFactory.createClassResourceWriter( entry.getName() ) );
		
		// now pass the entry on the filter to give an opportunity for
		// as many modifications as needed to this particular reader/writer pair
		if ( filter.filter( entry, writerFactory ) ) {
			if ( entry.getReader() == null ) {
				throw new IllegalStateException( "entry reader has been set to null" );
			}
			if ( entry.getWriter() == null ) {
				throw new IllegalStateException( "entry writer has been set to null" );
			}
			putResource( entry.getReader(), entry.getWriter() );
		}
	}
}
/**
* Copy a class to this writer.
* @param className class name
* @exception IOException error occurred
*/
public void putClass( String className ) throws IOException {
	// Dots become slashes, e.g. "a.b.C" is read from "a/b/C.class".
	putResource( readerFactory.createClassResourceReader( className.replace( '.', '/' ) + ".class" ), 
		writerFactory.createClassWriter( className ) );
}
/**
* Copy a class resource to this writer.
* @param is input stream used to read the resource
* @param resourceName resource name
* @exception IOException error occurred
*/
public void putClassResource( InputStream is, String resourceName ) throws IOException {
	putResource( readerFactory.createResourceReader( is ), writerFactory.createClassResourceWriter( resourceName ) );
}
/**
* Copy a class resource to this writer.
* @param resourceName resource name
* @exception IOException error occurred
*/
public void putClassResource( String resourceName ) throws IOException {
	putResource( readerFactory.createClassResourceReader( resourceName ), writerFactory.createClassResourceWriter( resourceName ) );
}
/**
* Copy a definition object to this writer.
* @param object definition object
* @param objectClass object class type
* @param resourcePath resource path to write definition to
* @exception IOException error occurred
*/
public void putDefinition( Object object, Class objectClass, String resourcePath ) throws IOException {
	putResource( readerFactory.createDefinitionReader( object, objectClass ), writerFactory.createDefinitionWriter( resourcePath ) );
	// The class's descriptor goes along too, e.g. com/x/Foo.qjml for class com.x.Foo.
	putClassResource( objectClass.getName().replace( '.', '/' ) + ".qjml" );
}
/**
* Copy a definition XML file to this writer.
* @param definitionUrl definition resource location
* @param resourcePath resource path to write definition to
* @exception IOException error occurred
*/
public void putDefinition( URL definitionUrl, String resourcePath ) throws IOException {
	putResource( readerFactory.createResourceReader( definitionUrl ), writerFactory.createDefinitionWriter( resourcePath ) );
}
/**
* Copy an other-type object to this writer.
* @param type resource type
* @param sourceData source data
* @param resourcePath resource path
* @exception UnknownResourceTypeException other-type file system not available
* @exception IOException error occurred
*/
public void putOther( String type, Object sourceData, Object resourcePath )
	throws UnknownResourceTypeException, IOException
{
	putResource( readerFactory.createOtherReader( type, sourceData ), writerFactory.createOtherWriter( type, resourcePath ) );
}
/**
* Copy a Java package directory of resources to this writer.
* @param pkgName package to copy
* @exception IOException error occurred
*/
public void putPackage( String pkgName ) throws IOException {
	putPackage( pkgName, false );
}
/**
* Copy a Java package directory of resources to this writer.
* @param pkgName package to copy
* @param recurse whether to go into subdirectories
* @exception IOException error occurred
*/
public void putPackage( String pkgName, boolean recurse ) throws IOException {
	// The key joins name and flag, e.g. "com.foo" + true gives "com.footrue", so a recursive and a
	// non-recursive add of one package are tracked separately.
	if ( !addedPackages.containsKey( pkgName + recurse ) ) {
		Enumeration e = readerFactory.packageResources( pkgName, recurse );
		while ( e.hasMoreElements() ) {
			putClassResource( (String)e.nextElement() );
		}
		
		// remember the package so it is only added once
		addedPackages.put( pkgName + recurse, "" );
	}	
}
/**
 * Nothing is copied here; pairs are queued until write(). Pairs are grouped by reader class, and a
 * reader already queued has its writer replaced.
 */
private void putResource( ResourceReader r, ResourceWriter w ) {
	Hashtable readerToWriter = (Hashtable)resources.get( r.getClass() );
	if ( readerToWriter == null ) {
		readerToWriter = new Hashtable();
		resources.put( r.getClass(), readerToWriter );
	}
	readerToWriter.put( r, w );
}
/**
* Copy a resource to this writer.
* @param is input stream used to read the resource
* @param resourcePath resource path
* @exception IOException error occurrred
*/
public void putResource( InputStream is, String resourcePath ) throws IOException {
	putResource( readerFactory.createResourceReader( is ), writerFactory.createFileResourceWriter( resourcePath ) );
}
/**
* Copy a resource to this writer.
* @param localPath local file path
* @param resourcePath resource path
* @exception IOException error occurrred
*/
public void putResource( String localPath, String resourcePath ) throws IOException {
	// Builds a file URL from the path as given, e.g. "/tmp/a.txt" becomes file:/tmp/a.txt.
	putResource( readerFactory.createResourceReader( new URL( "file", "", -1, localPath ) ), writerFactory.createFileResourceWriter( resourcePath ) );
}
/**
* Copy a resource to this writer.
* @param resourceUrl resource location
* @param resourcePath resource path
* @exception IOException error occurrred
*/
public void putResource( URL resourceUrl, String resourcePath ) throws IOException {
	putResource( readerFactory.createResourceReader( resourceUrl ), writerFactory.createFileResourceWriter( resourcePath ) );
}
/**
* Copy a resource bundle to this writer.
* @param baseName base name for resource bundle
* @param locales list of locales to copy
* @exception IOException error occurred
*/
public void putResourceBundles( String baseName, Locale[] locales ) throws IOException {
	int foundDefault = 0;
	
	boolean[] foundLocales = new boolean[locales.length];

	// try to load as class
	try {
		// Class-style bundles are tried first; the properties form is tried only for the default
		// or locales not found as classes.
		putClass( baseName );
		foundDefault++;
	}
	catch( IOException e ) { }
	for ( int j = 0; j < locales.length; j++ ) {
		// class-style
		try {
			putClass( baseName + "_" + locales[j].toString() );
			foundLocales[j] = true;
		}
		catch( IOException e ) {
			foundLocales[j] = false;
		}
	}
	
	// now try to load properties-style if applicable
	String basePath = baseName.replace( '.', '/' );
	if ( foundDefault == 0 ) {
		try {
			putClassResource( basePath + ".properties" );
			foundDefault++;
		}
		catch( IOException e ) { }
	}
	for ( int i = 0; i < locales.length; i++ ) {				
		// properties-style
		try {
			if ( !foundLocales[i] ) {
				putClassResource( basePath + "_" + locales[i].toString() + ".properties" );
				foundLocales[i] = true;
			}
		}
		catch( IOException e ) { }
	}
	
	// if no default bundle found at all, return error
	if ( foundDefault == 0 ) {
		throw new IOException( "could not find default resource bundle for " + baseName );
	}
	
	// log errors for missing locales
	for ( int i = 0; i < foundLocales.length; i++ ) {
		if ( !foundLocales[i] ) {
			logEvent( "wrn", "could not find resource bundle for " + baseName + " (" + locales[i] + ")" );	
		}
	}
}
private boolean readerWrittenBy( ResourceReader reader, ResourceWriter writer ) {
	// Without a record no pair counts as already written.
	if ( record == null ) {
		return false;
	}
	return record.readerWrittenBy( reader, writer );
}
private void recordResourceWrite( ResourceReader reader, ResourceWriter writer ) {
	if ( record != null ) {
		record.record( reader, writer );
	}
}
/**
* Removes a log listener.
* @param l LogListener object
*/
public void removeLogListener( LogListener l ) {
	logListeners.removeElement( l );
}
/**
 * With no record, or no stored date, the resource counts as changed and is written.
 */
private boolean resourceChanged( ResourceReader reader ) {
	if ( record == null ) {
		return true;
	}
	Date prevDate = record.getDate( reader );
	if ( prevDate == null ) {
		return true;
	}	
	return !prevDate.equals( reader.getDate() );
}
private boolean resourceChanged( ResourceWriter writer ) {
	if ( record == null ) {
		return true;
	}
	Date prevDate = record.getDate( writer );
	if ( prevDate == null ) {
		return true;
	}	
	return !prevDate.equals( writer.getDate() );
}
/**
* Sets calculate progress flag.
* @param b flag
*/
public void setCalculateProgress( boolean b ) {
	calculateProgress = b;
}
/**
* Sets the archive writer record.
* @param r record
*/
public void setRecord( ArchiveWriterRecord r ) {
	record = r;
}
/**
* Execute a write operation.
*/
public void write() {
	logEvent( WRITE_STARTED, "Started writing archive" );
	
	// One 5120-byte buffer is reused for every resource.
	byte[] bytes = new byte[5 * 1024];
	int read = 0;
	
	GenericProgress progress = new GenericProgress();
	
	// Hashtable key order is not defined, so resource types are written in no fixed order. Cancel
	// is checked between types, between resources and between buffer reads.
	for ( Enumeration typeEnum = resources.keys(); !canceled && typeEnum.hasMoreElements(); ) {		
		Object resourceType = typeEnum.nextElement();
		Hashtable readerToWriter = (Hashtable)resources.get( resourceType );
		progress.setStatusDescription( "Writing " + getTypeDescription( resourceType ) + "..." );
		
		// determine all resources that are unchanged and can be skipped
		Hashtable readersToSkip = new Hashtable();
		long totalSize = 0;	 
		// Unchanged pairs are only found in this pass, so with calculateProgress off every queued
		// pair is rewritten.
		if ( calculateProgress ) {
			for ( Enumeration readerEnum = readerToWriter.keys(); !canceled && readerEnum.hasMoreElements(); ) {
				ResourceReader reader = (ResourceReader)readerEnum.nextElement();
				ResourceWriter writer = (ResourceWriter)readerToWriter.get( reader );
			
				// skip this reader if the reader-->writer pair have not been changed
				if ( readerWrittenBy( reader, writer ) && !resourceChanged( reader ) && !resourceChanged( writer ) ) {
					readersToSkip.put( reader, "" );
					continue;
				}
				
				// a size that cannot be read is logged and left out of the total
				try {
					// Sizes that cannot be read are left out, so totalRead can end up larger than
					// totalSize.
					totalSize += reader.getSize();
				}
				catch( IOException e ) {
					logEvent( "wrn", "Error reading size for " + reader + ": " + e );
				}
			}
		}
		
		// iterate through all readers
		long totalRead = 0;		
		for ( Enumeration readerEnum = readerToWriter.keys(); !canceled && readerEnum.hasMoreElements(); ) {
			ResourceReader reader = (ResourceReader)readerEnum.nextElement();
			if ( readersToSkip.containsKey( reader ) ) {
				continue;
			}
			ResourceWriter writer = (ResourceWriter)readerToWriter.get( reader );
			try {
				InputStream is = reader.open();
				try {
					OutputStream os = writer.open();
					try {
						// copy bytes
						int readBytes = 0;
						// If either stream is null nothing is copied, but both are still closed and the
						// write is still recorded.
						if ( ( is != null ) && ( os != null ) ) {
							try {
								while ( !canceled && ( ( read = is.read( bytes ) ) != -1 ) ) {
									os.write( bytes, 0, read );
									if ( calculateProgress ) {
										totalRead += read;
									
										// track the amount read for this resource
										readBytes += read;
										
										// now fire event for the progress
										progress.setPercentComplete( totalRead, totalSize );
										logEvent( PROGRESS, progress );
									}
								}
							}
							catch( EOFException e ) {
								// An EOFException is tolerated only when the stream reports no bytes left;
								// otherwise it is rethrown and handled as a failed write.
								if ( is.available() > 0 ) {
									throw e;
								}
							}								
						}
					}
					finally {
						// close streams, also when the copy failed
						writer.close( os );
					}
				}
				finally {
					reader.close( is );
				}
				
				// record resource write, unless a cancel cut the copy short
				if ( !canceled ) {
					recordResourceWrite( reader, writer );
				}
			}
			catch( IOException e ) {
				// A failure affects only this resource: it is logged as a warning and the loop
				// goes on with the next reader.
				logEvent( "wrn", "Error writing " + reader + " to " + writer + ": " + e );
				if ( System.getProperty( "is.debug" ) != null ) {
					e.printStackTrace();		
				}
			}	
		}
	}
	
	// A canceled run never reports WRITE_FINISHED.
	if ( !canceled ) {	
		logEvent( WRITE_FINISHED, "Finished writing archive " );
	}
}
}
