/*
 * Lays resources out as files in a directory tree: each writer names one file, creates its parent
 * directories when opened, and reports that file's modification time so a record can tell whether
 * it changed.
 */
package com.installshield.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Writes each resource as a file under root, its path starting with prefix.
 */
public class DirectoryResourceWriterFactory extends ResourceWriterFactory {
	private File root;
	private String prefix;

public DirectoryResourceWriterFactory( String root, String prefix ) {
	this.root = new File( root );
	this.prefix = prefix;
}
public String getResourceRoot() {
	return root.getPath();
}
public ResourceWriter createClassResourceWriter( String path ) {
	// The prefix is joined to the path as text, so prefix "lib/" and path "a/B.class" give
	// root/lib/a/B.class.
	final File file = new File( root, prefix + path );
	return new ResourceWriter() {
		public OutputStream open() throws IOException {
			file.getParentFile().mkdirs();
			return new FileOutputStream( file );
		}
		public void close( OutputStream os ) throws IOException {
			os.close();
		}
		public Date getDate() {
			return file.exists() ? new Date( file.lastModified() ) : null;
		}
		public String toString() {
			return file.getPath();
		}
	};
}
}
