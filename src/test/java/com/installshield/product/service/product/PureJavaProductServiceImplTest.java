package com.installshield.product.service.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.wizard.WizardBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The product service of the installer built from the example: its classes and /product.xml come
 * from the installer archive, as when the installer runs with the archive on its class path. Its
 * types are not this test's, so it is called through reflection.
 */
class PureJavaProductServiceImplTest
{
	private static final String[] FILES = { "readme.txt", "license.txt", "doc/guide.txt" };

	@TempDir
	static File dir;
	private static File archive;

	@BeforeAll
	static void buildTheExample() throws Exception
	{
		archive = new File( dir, "installer.zip" );
		WizardBuilder.main( new String[] { "example/product.xml", "example/wizard.xml", archive.getPath() } );
	}

	private static Object call( Object target, String name, Object... args ) throws Exception
	{
		for ( Method m : target.getClass().getMethods() )
			if ( m.getName().equals( name ) )
				return m.invoke( target, args );
		throw new NoSuchMethodException( name );
	}

	private static Object productService() throws Exception
	{
		ClassLoader installer = new URLClassLoader( new URL[] { archive.toURI().toURL() }, ClassLoader.getPlatformClassLoader() );
		Object services = installer.loadClass( "com.installshield.wizard.service.GenericWizardServices" ).getConstructor().newInstance();
		return call( services, "getService", "productService" );
	}

	private static void install( File location ) throws Exception
	{
		Object service = productService();
		call( service, "setProductBeanProperty", "/product.xml", null, "installLocation", location.getPath() );
		Object key = call( service, "installProduct", "/product.xml" );
		while ( !(Boolean)call( service, "isOperationEnded", key ) )
			Thread.sleep( 10 );
		assertEquals( 100, call( call( service, "getOperationProgress", key ), "getPercentComplete" ) );
	}

	@Test
	void installPutsTheFilesAndTheUninstaller() throws Exception
	{
		File location = new File( dir, "installed" );
		install( location );

		for ( int i = 0; i < FILES.length; i++ )
			assertEquals( Files.readString( new File( "example/files", FILES[i] ).toPath() ),
				Files.readString( new File( location, FILES[i] ).toPath() ) );
		assertTrue( new File( location, "uninstall.jar" ).isFile() );
		assertTrue( new File( location, "uninstall.sh" ).canExecute() );
	}

	@Test
	void uninstallerRemovesWhatTheInstallPut() throws Exception
	{
		File location = new File( dir, "uninstalled" );
		install( location );

		Process uninstaller = new ProcessBuilder( new File( location, "uninstall.sh" ).getPath() ).inheritIO().start();
		assertEquals( 0, uninstaller.waitFor() );
		assertFalse( location.exists() );
	}

	@Test
	void diskspaceCheckFailsWhenTheProductNeedsMoreThanIsFree() throws Exception
	{
		Object service = productService();
		String[] names = (String[])call( service, "getInstallCheckNames", "/product.xml" );
		Hashtable checks = (Hashtable)call( service, "executeChecks", "/product.xml", names, "html" );
		assertEquals( 1, checks.get( "diskspace.passed" ) );
		assertEquals( "0", checks.get( "summary.error.count" ) );

		call( service, "setProductBeanProperty", "/product.xml", "exampleFiles", "totalBytes", Long.MAX_VALUE / 2 );
		checks = (Hashtable)call( service, "executeChecks", "/product.xml", names, "html" );
		assertEquals( 2, checks.get( "diskspace.passed" ) );
		assertEquals( "1", checks.get( "summary.error.count" ) );
		assertTrue( ((String)checks.get( "summary.msg" )).startsWith( "<html>" ) );
	}
}
