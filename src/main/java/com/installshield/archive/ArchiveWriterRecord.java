package com.installshield.archive;

import java.util.Date;
import java.util.Hashtable;

/**
 * What an ArchiveWriter wrote last time: the writer each reader went to, and the dates both had
 * then, so that an unchanged pair can be skipped. Writers are known by the place they name.
 */
public class ArchiveWriterRecord {
	private Hashtable writers = new Hashtable();
	private Hashtable dates = new Hashtable();

public boolean readerWrittenBy( ResourceReader reader, ResourceWriter writer ) {
	return writer.toString().equals( writers.get( reader ) );
}
public void record( ResourceReader reader, ResourceWriter writer ) {
	writers.put( reader, writer.toString() );
	putDate( reader, reader.getDate() );
	putDate( writer.toString(), writer.getDate() );
}
public Date getDate( ResourceReader reader ) {
	return (Date)dates.get( reader );
}
public Date getDate( ResourceWriter writer ) {
	return (Date)dates.get( writer.toString() );
}
private void putDate( Object key, Date date ) {
	if ( date != null ) {
		dates.put( key, date );
	}
	else {
		dates.remove( key );
	}
}
}
