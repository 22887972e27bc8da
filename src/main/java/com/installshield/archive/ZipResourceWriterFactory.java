package com.installshield.archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes each resource as an entry of the zip stream, its name starting with prefix. The caller
 * closes the stream once the archive is written.
 */
public class ZipResourceWriterFactory extends ResourceWriterFactory {
	private ZipOutputStream zos;
	private String prefix;

public ZipResourceWriterFactory( ZipOutputStream zos, String prefix ) {
	this.zos = zos;
	this.prefix = prefix;
}
public String getResourceRoot() {
	return prefix;
}
public ResourceWriter createClassResourceWriter( String path ) {
	final String name = prefix + path;
	return new ResourceWriter() {
		public OutputStream open() throws IOException {
			zos.putNextEntry( new ZipEntry( name ) );
			return zos;
		}
		public void close( OutputStream os ) throws IOException {
			zos.closeEntry();
		}
		/**
		 * An entry of a zip being written has no earlier date.
		 */
		public Date getDate() {
			return null;
		}
		public String toString() {
			return name;
		}
	};
}
}
