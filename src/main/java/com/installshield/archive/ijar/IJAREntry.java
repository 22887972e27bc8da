/*
 * Carries one archived file's metadata in final fields set once by the constructor: content
 * digest, name, type (UNKNOWN, ASCII or BINARY), byte size, attributes, modification time and
 * extra bytes, as IJARWriter.addFile builds it.
 */
package com.installshield.archive.ijar;

import com.installshield.util.FileAttributes;

public class IJAREntry 
{
	public static final int UNKNOWN = 0, ASCII = 1, BINARY = 2;
	
    public final byte[] digest;
    public final String fileName;
    public final FileAttributes attributes;
	public final long lastModified;
	public final byte[] extra;
	public final int type;
	public final long size;
    
    public IJAREntry( byte[] digest, String fileName, int type, long size, FileAttributes attributes, long lastModified, byte[] extra )
    {
    	this.digest = digest;
    	this.fileName = fileName;
		this.type = type;
		this.size = size;
    	this.attributes = attributes;
		this.lastModified = lastModified;
		this.extra = extra;
    }
}
