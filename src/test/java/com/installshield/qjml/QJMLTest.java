/*
 * Tests QJML serialization of a ProductTree: writing to a file and reading back, cloning, reading
 * in two threads at once, and error codes. createTree builds a chain with one child per level and
 * sets a few values that assertSameTree checks on the result. assertSameTree also compares the
 * full XML of both trees.
 */
package com.installshield.qjml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.product.Product;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.actions.Files;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QJMLTest
{
	/** product > feature > component > files */
	private static ProductTree createTree() throws Exception
	{
		ProductTree tree = new ProductTree();
		Product product = new Product();
		product.setBeanId( "product" );
		product.setInstallLocation( "/opt/app" );
		ProductFeature feature = new ProductFeature();
		// The "&" has to be escaped in XML and come back unchanged.
		feature.setDisplayName( "Main & more" );
		ProductComponent component = new ProductComponent();
		// Set on the component, but checked on the Files action below it through the tree's
		// inheritance.
		component.setReplaceOption( 3 );
		Files files = new Files();
		files.setFiles( new String[] { "a.txt", "lib/b.txt" } );
		files.setLastModified( new long[] { 1, 2 } );
		tree.setRoot( product );
		tree.addFeature( product, feature );
		tree.addComponent( feature, component );
		tree.addAction( component, files );
		tree.getUninstallerLauncher().setInstalledFileName( "uninstall.sh" );
		return tree;
	}

	/** The tree's beans from the root down, each before its children. */
	private static ProductBean[] chain( ProductTree tree )
	{
		// Four levels: product, feature, component and files. Each level is asserted to have
		// exactly one child.
		ProductBean[] chain = new ProductBean[4];
		chain[0] = tree.getRoot();
		for ( int i = 1; i < chain.length; i++ )
		{
			assertEquals( 1, chain[i - 1].getChildren().length );
			chain[i] = chain[i - 1].getChildren()[0];
		}
		return chain;
	}

	private static void assertSameTree( ProductTree expected, ProductTree actual ) throws Exception
	{
		ProductBean[] was = chain( expected ), is = chain( actual );
		for ( int i = 0; i < was.length; i++ )
		{
			assertEquals( was[i].getClass(), is[i].getClass() );
			// Each bean read back must belong to the new tree, not to the one it was written from.
			assertEquals( actual, is[i].getProductTree() );
		}
		assertEquals( "Main & more", is[1].getDisplayName() );
		assertEquals( 3, actual.getReplaceOption( is[3] ) );
		assertArrayEquals( new long[] { 1, 2 }, ((Files)is[3]).getLastModified() );
		assertEquals( "uninstall.sh", actual.getUninstallerLauncher().getInstalledFileName() );
		// Comparing the XML of both trees catches any value the checks above do not name.
		assertEquals( QJML.express( expected, ProductTree.class ), QJML.express( actual, ProductTree.class ) );
	}

	@Test
	void treeWrittenToAFileReadsBackTheSame( @TempDir File dir ) throws Exception
	{
		ProductTree tree = createTree();
		File file = new File( dir, "tree.xml" );
		QJML.write( tree, ProductTree.class, file.getPath() );

		try ( InputStream in = new FileInputStream( file ) )
		{
			assertSameTree( tree, (ProductTree)QJML.read( in, ProductTree.class ) );
		}
	}

	@Test
	void cloneIsAnEqualDeepCopy() throws Exception
	{
		ProductTree tree = createTree();
		ProductTree copy = (ProductTree)QJML.clone( tree, ProductTree.class );

		// The clone has its own root object, not the original's.
		assertNotSame( tree.getRoot(), copy.getRoot() );
		assertSameTree( tree, copy );
	}

	@Test
	void treesReadInTwoThreadsAtOnceComeBackWhole() throws Exception
	{
		final String xml = QJML.express( createTree(), ProductTree.class );
		// Each caller does 200 round trips. One runs in a new thread through the FutureTask and
		// one on the test thread at the same time.
		Callable reads = () -> {
			for ( int i = 0; i < 200; i++ )
				assertEquals( xml, QJML.express( QJML.read( new ByteArrayInputStream( xml.getBytes() ), ProductTree.class ), ProductTree.class ) );
			return null;
		};
		FutureTask other = new FutureTask( reads );
		new Thread( other ).start();
		reads.call();
		// get() rethrows an assertion failure from the other thread, wrapped in an
		// ExecutionException.
		other.get();
	}

	@Test
	void errorsCarryTheirCode()
	{
		// A String has no QJML schema, which the test expects to raise code 1002.
		QJMLException noSchema = assertThrows( QJMLException.class, () -> QJML.express( "text", String.class ) );
		assertTrue( noSchema.getMessage().startsWith( "QJML error 1002" ) );

		String xml = "<productTree>\n<root>\n</productTre>";
		QJMLException malformed = assertThrows( QJMLException.class,
			() -> QJML.read( new ByteArrayInputStream( xml.getBytes() ), ProductTree.class ) );
		assertTrue( malformed.getMessage().startsWith( "QJML error 3002" ) );
		assertTrue( malformed.getMessage().contains( "line 3" ), malformed.getMessage() );
	}
}
