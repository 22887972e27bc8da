package com.installshield.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

/**
 * The installers the tests run: the example's, built once into a folder deleted when the tests
 * end, and the product service of an installer, whose types are not the tests' (they come from
 * the archive, as when the installer runs), called through reflection.
 */
public class ExampleInstaller
{
	/** The files the example's Files action installs. */
	public static final String[] FILES = { "readme.txt", "license.txt", "doc/guide.txt" };
	private static File archive;

	public static synchronized File archive() throws Exception
	{
		if ( archive == null )
		{
			File dir = Files.createTempDirectory( "installer" ).toFile();
			dir.deleteOnExit();
			File built = new File( dir, "installer.zip" );
			built.deleteOnExit();
			WizardBuilder.main( new String[] { "example/product.xml", "example/wizard.xml", built.getPath() } );
			archive = built;
		}
		return archive;
	}

	/**
	 * A class loader of the installer archive alone.
	 */
	public static ClassLoader loader( File installer ) throws Exception
	{
		return new URLClassLoader( new URL[] { installer.toURI().toURL() }, ClassLoader.getPlatformClassLoader() );
	}

	public static Object call( Object target, String name, Object... args ) throws Exception
	{
		for ( Method m : target.getClass().getMethods() )
			if ( m.getName().equals( name ) )
				return m.invoke( target, args );
		throw new NoSuchMethodException( name );
	}

	/**
	 * Installs the product of /product.xml into location through the product service and waits
	 * for the end.
	 */
	public static void install( Object productService, File location ) throws Exception
	{
		call( productService, "setProductBeanProperty", "/product.xml", null, "installLocation", location.getPath() );
		Object key = call( productService, "installProduct", "/product.xml" );
		while ( !(Boolean)call( productService, "isOperationEnded", key ) )
			Thread.sleep( 10 );
		assertEquals( 100, call( call( productService, "getOperationProgress", key ), "getPercentComplete" ) );
	}
}
