/*
 * Tests ProductWriter and ArchiveWriter. RecordingSupport logs each builder call as a string, so a
 * test can compare the whole order of what building a tree puts. The other tests write into a
 * temporary directory through a directory archive writer. They check that an ArchiveWriterRecord
 * skips unchanged sources, that a canceled copy is written again, and that a stream whose read
 * fails still gets closed.
 */
package com.installshield.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterRecord;
import com.installshield.archive.BuildListener;
import com.installshield.product.actions.Files;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceBuilderSupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductWriterTest
{
	/** Records what the writer puts, as "call argument". */
	static class RecordingSupport implements ServiceBuilderSupport
	{
		/**
		 * Entries in call order; the tests compare the list whole or from an offset.
		 */
		List calls = new ArrayList();

		public void putPackage( String pkgName ) { calls.add( "putPackage " + pkgName ); }
		/**
		 * Only the simple name after the last dot is kept, e.g. ProductWriterTest$1 for the
		 * anonymous action.
		 */
		public void putClass( String className ) { calls.add( "putClass " + className.substring( className.lastIndexOf( '.' ) + 1 ) ); }
		public void putResourceBundles( String baseName, Locale[] locales ) { calls.add( "putResourceBundles " + baseName ); }
		/**
		 * No locale is selected, so bundles are put for none in particular.
		 */
		public Locale[] getSelectedLocales() { return new Locale[0]; }
		public void putDefinition( Object object, Class objectClass, String resourcePath ) { calls.add( "putDefinition " + resourcePath ); }
		public void putResource( String localPath, String name ) { calls.add( "putResource " + name ); }
		public void putRequiredService( String name ) { calls.add( "putRequiredService " + name ); }
		/**
		 * Only the event type is kept, such as "built" from the test action or "err" from a
		 * rejected bean.
		 */
		public void logEvent( Object source, String type, Object msg ) { calls.add( type ); }
		public void addBuildListener( BuildListener l ) {}
		public void removeBuildListener( BuildListener l ) {}
	}

	@TempDir
	File dir;

	private ProductTree tree = new ProductTree();
	private RecordingSupport support = new RecordingSupport();

	/**
	 * Puts the component directly under the product, with the given bean id and name.
	 */
	private ProductComponent addComponent( Product product, String beanId, String name ) throws Exception
	{
		ProductComponent component = new ProductComponent();
		component.setBeanId( beanId );
		component.setName( name );
		tree.addComponent( product, component );
		return component;
	}

	/**
	 * The product becomes the root of the shared tree, with bean id and name both "product".
	 */
	private Product createProduct() throws Exception
	{
		Product product = new Product();
		product.setBeanId( "product" );
		product.setName( "product" );
		tree.setRoot( product );
		return product;
	}

	@Test
	void buildPutsTheTreeThenEachBean() throws Exception
	{
		ProductComponent component = addComponent( createProduct(), "component", "component" );
		ProductAction action = new ProductAction()
		{
			// Logging "built" here lets the expected list show that each bean's own build runs
			// after the tree and all bean classes are put.
			public void build( ProductBuilderSupport s ) { s.logEvent( this, "built", null ); }
		};
		action.setBeanId( "action" );
		tree.addAction( component, action );
		tree.getRoot().getExtendedProperties().put( "note", "text" );

		new ProductWriter( tree, "/product.xml", null ).build( support );

		// Expected order: the service packages, classes and bundles, then the definition at
		// /product.xml, the required productService, the three uninstaller classes, each bean's
		// class in tree order, and last the action's own build.
		assertEquals( List.of( "putPackage com.installshield.product", "putClass ProductResources",
			"putPackage com.installshield.product.qjml", "putResourceBundles com.installshield.product.i18n.ProductResources",
			"putDefinition /product.xml", "putRequiredService productService",
			"putClass UninstallerArchive", "putClass UninstallerJVMResolution", "putClass UninstallerLauncher",
			"putClass Product", "putClass ProductComponent", "putClass ProductWriterTest$1", "built" ), support.calls );
	}

	@Test
	void beanWithADuplicateIdIsNotBuilt() throws Exception
	{
		Product product = createProduct();
		addComponent( product, "component", "first" );
		addComponent( product, "component", "second" );

		new ProductWriter( tree, "/product.xml", null ).build( support );

		// The first nine calls are the same preamble as in the test above. After Product and the
		// first component, the second component with the same id gives an "err" event instead of
		// another build.
		assertEquals( List.of( "putClass Product", "putClass ProductComponent", "err" ), support.calls.subList( 9, support.calls.size() ) );
	}

	/**
	 * Builds the tree into the directory out, skipping what the record holds as unchanged.
	 */
	private void write( ArchiveWriterRecord record, File out ) throws Exception
	{
		// The writer reads classes from target/classes and writes into out. The record is set
		// before building so that entries it holds as unchanged are skipped.
		ArchiveWriter writer = ArchiveWriter.createDirectoryArchiveWriter( "target/classes", out.getPath(), "" );
		writer.setRecord( record );
		new ProductWriter( tree, "/product.xml", null ).build( new WizardBuilderSupport( writer, "" ) );
		// build only puts entries; write() is what copies them into the directory.
		writer.write();
	}

	@Test
	void fileOfTwoFilesActionsReachesBothAndAnUnchangedOneIsSkipped() throws Exception
	{
		File source = new File( dir, "doc/guide.html" );
		source.getParentFile().mkdirs();
		java.nio.file.Files.writeString( source.toPath(), "first" );
		Product product = createProduct();
		// Two Files actions take the same source file, each under its own component, and land in
		// f0/ and f1/ after their bean ids.
		for ( int i = 0; i < 2; i++ )
		{
			Files files = new Files();
			files.setBeanId( "f" + i );
			files.setSourceDirectory( source.getParent() );
			files.setFiles( new String[] { "guide.html" } );
			tree.addAction( addComponent( product, "c" + i, "c" + i ), files );
		}
		ArchiveWriterRecord record = new ArchiveWriterRecord();
		File out = new File( dir, "out" );
		write( record, out );

		// changed behind its unchanged time, the source is not read again
		long time = source.lastModified();
		java.nio.file.Files.writeString( source.toPath(), "second" );
		// Restoring the old modification time makes the record treat the source as unchanged. The
		// second write therefore keeps "first" in both copies.
		source.setLastModified( time );
		write( record, out );
		for ( int i = 0; i < 2; i++ )
			assertEquals( "first", java.nio.file.Files.readString( new File( out, "f" + i + "/guide.html" ).toPath() ) );
	}

	@Test
	void aCopyCutShortByACancelIsWrittenAgain() throws Exception
	{
		File source = new File( dir, "big.bin" );
		java.nio.file.Files.write( source.toPath(), new byte[20000] );
		ArchiveWriterRecord record = new ArchiveWriterRecord();
		// Both rounds write to the same out directory and share one record.
		for ( int i = 0; i < 2; i++ )
		{
			final ArchiveWriter writer = ArchiveWriter.createDirectoryArchiveWriter( "target/classes", dir.getPath() + "/out", "" );
			writer.setRecord( record );
			writer.putResource( source.getPath(), "big.bin" );
			// the first write is canceled after its first buffer
			if ( i == 0 )
				writer.addLogListener( ( s, type, data ) -> { if ( type.equals( ArchiveWriter.PROGRESS ) ) writer.cancel(); } );
			// In the first round the listener cancels on the first progress event, leaving a
			// partial copy. The record must not count it as done, or the second round would skip
			// it.
			writer.write();
		}
		// The full 20000 bytes show that the second round wrote the file again.
		assertEquals( 20000, new File( dir, "out/big.bin" ).length() );
	}

	@Test
	void aStreamWhoseReadFailsIsClosed() throws Exception
	{
		// An array, so the anonymous stream can set the flag the test reads.
		final boolean[] closed = { false };
		ArchiveWriter writer = ArchiveWriter.createDirectoryArchiveWriter( "target/classes", dir.getPath(), "" );
		writer.putResource( new InputStream()
		{
			public int read() throws IOException { throw new IOException( "read failed" ); }
			public void close() { closed[0] = true; }
		}, "a.txt" );
		// write() must return despite the failed read, since the test only asserts afterwards that
		// close ran.
		writer.write();
		assertTrue( closed[0] );
	}
}
