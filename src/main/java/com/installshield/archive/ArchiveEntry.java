package com.installshield.archive;

/**
 * One file of an archive being copied: its name, its reader and the writer it goes to.
 */
public class ArchiveEntry {
	private String name;
	private ResourceReader reader;
	private ResourceWriter writer;

public ArchiveEntry( String name, ResourceReader reader ) {
	this.name = name;
	this.reader = reader;
}
public String getName() {
	return name;
}
public ResourceReader getReader() {
	return reader;
}
public ResourceWriter getWriter() {
	return writer;
}
public void setWriter( ResourceWriter writer ) {
	this.writer = writer;
}
}
