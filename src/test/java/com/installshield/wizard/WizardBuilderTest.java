/*
 * Builds the example installer and compares the archive with example/product.xml. The built
 * product must hold the same beans in the same order. Each file of the exampleFiles action must be
 * stored byte for byte under the bean id, with the source's modification time and a matching total
 * byte count. Beside the product, the archive must carry wizard.xml and the classes the installer
 * runs with.
 */
package com.installshield.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.StandardProductTreeIterator;
import com.installshield.product.actions.Files;
import com.installshield.qjml.QJML;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

class WizardBuilderTest
{
	/**
	 * Names each bean by its class's simple name and its id, in the iterator's order, so two trees
	 * compare equal only when both the types and the order match. The walk starts at the bean
	 * after begin() and stops at end().
	 */
	private static List beanIds( ProductTree tree )
	{
		List ids = new ArrayList();
		StandardProductTreeIterator iter = new StandardProductTreeIterator( tree );
		for ( ProductBean bean = iter.getNext( iter.begin() ); bean != iter.end(); bean = iter.getNext( bean ) )
			ids.add( bean.getClass().getSimpleName() + " " + bean.getBeanId() );
		return ids;
	}

	@Test
	void archiveHoldsTheBuiltProductItsFilesAndTheClasses() throws Exception
	{
		ProductTree example = (ProductTree)QJML.read( new File( "example/product.xml" ).toURI().toURL(), ProductTree.class );
		try ( ZipFile zip = new ZipFile( ExampleInstaller.archive() ) )
		{
			ProductTree built = (ProductTree)QJML.read( zip.getInputStream( zip.getEntry( "product.xml" ) ), ProductTree.class );
			assertEquals( beanIds( example ), beanIds( built ) );
			Files files = (Files)built.getBean( "exampleFiles" );
			long bytes = 0;
			for ( int i = 0; i < files.getFiles().length; i++ )
			{
				File source = new File( "example/files", files.getFiles()[i] );
				bytes += source.length();
				assertEquals( source.lastModified(), files.getLastModified()[i] );
				// A file's entry path is the bean id, a slash, then the file's relative name.
				assertArrayEquals( java.nio.file.Files.readAllBytes( source.toPath() ),
					zip.getInputStream( zip.getEntry( "exampleFiles/" + files.getFiles()[i] ) ).readAllBytes() );
			}
			// totalBytes must equal the sum of the source files' lengths.
			assertEquals( bytes, files.getTotalBytes() );
			assertNotNull( zip.getEntry( "wizard.xml" ) );
			// A product service class and a com.jxml.quick class must be packed too, because the
			// installer runs from this archive alone.
			assertNotNull( zip.getEntry( "com/installshield/product/service/product/PureJavaProductServiceImpl.class" ) );
			assertNotNull( zip.getEntry( "com/jxml/quick/Quick.class" ) );
		}
	}
}
