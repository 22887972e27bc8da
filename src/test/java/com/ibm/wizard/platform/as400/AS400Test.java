package com.ibm.wizard.platform.as400;

import static com.installshield.wizard.ExampleInstaller.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.installshield.wizard.ExampleInstaller;
import com.installshield.wizard.WizardBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer built from the AS/400 example, saving a folder and a library of this test's host
 * folder (as400.root), and its product service (see ExampleInstaller).
 */
class AS400Test
{
	@TempDir
	static File dir;
	private static File ifs, root, archive, files400Archive;

	@BeforeAll
	static void buildTheExample() throws Exception
	{
		ifs = new File( dir, "ifs" );
		root = new File( dir, "host" );
		new File( ifs, "doc" ).mkdirs();
		Files.writeString( new File( ifs, "doc/guide.txt" ).toPath(), "guide" );
		new File( root, "QSYS.LIB/EXLIB.LIB" ).mkdirs();
		new File( root, "QSYS.LIB/EXSRC.LIB" ).mkdirs();
		Files.writeString( new File( root, "QSYS.LIB/EXSRC.LIB/HELLO.PGM" ).toPath(), "program" );
		System.setProperty( "as400.root", root.getPath() );
		File product = new File( dir, "product.xml" );
		Files.writeString( product.toPath(), Files.readString( Path.of( "example/as400/product.xml" ) ).replace( "/tmp/as400example", ifs.getPath() ) );
		archive = new File( dir, "installer.zip" );
		WizardBuilder.main( new String[] { product.getPath(), "example/as400/wizard.xml", archive.getPath() } );
		// The example without its as400IFS and as400Objects actions: a product of Files400 alone.
		Files.writeString( product.toPath(), Files.readString( Path.of( "example/as400/product.xml" ) ).replaceAll( "<as400(IFS|Objects) .*/>", "" ) );
		files400Archive = new File( dir, "files400.zip" );
		WizardBuilder.main( new String[] { product.getPath(), "example/as400/wizard.xml", files400Archive.getPath() } );
	}

	/**
	 * The actions download their save files into the working directory, named by their keys; the
	 * host setting goes with them.
	 */
	@AfterAll
	static void deleteTheSaveFiles()
	{
		new File( ( "Q" + ifs.getPath() + "*ALL" ).replace( '*', 'Q' ).replace( '/', 'R' ) ).delete();
		new File( "QEXSRCEXLIBQALLQALL" ).delete();
		System.clearProperty( "as400.root" );
	}

	/**
	 * The product service of an installer; a question is answered with the choice at index answer.
	 */
	private static Object productService( File archive, int answer ) throws Exception
	{
		ClassLoader installer = ExampleInstaller.loader( archive );
		Object generic = installer.loadClass( "com.installshield.wizard.service.GenericWizardServices" ).getConstructor().newInstance();
		Class services = installer.loadClass( "com.installshield.wizard.service.WizardServices" );
		Object answering = Proxy.newProxyInstance( installer, new Class[] { services },
			( proxy, m, args ) -> m.getName().equals( "getUserInput" ) ? ((Object[])args[2])[answer] : m.invoke( generic, args ) );
		return installer.loadClass( "com.installshield.product.service.product.PureJavaProductServiceImpl" ).getConstructor( services ).newInstance( answering );
	}

	private static File install( Object service, String name ) throws Exception
	{
		File location = new File( dir, name );
		ExampleInstaller.install( service, location );
		return location;
	}

	@Test
	void installRestoresTheFolderAndTheObjectsAndTheUninstallerRemovesTheFolder() throws Exception
	{
		File location = install( productService( archive, 0 ), "installed" );
		assertEquals( "guide", Files.readString( new File( location, "doc/guide.txt" ).toPath() ) );
		assertEquals( "program", Files.readString( new File( root, "QSYS.LIB/EXLIB.LIB/HELLO.PGM" ).toPath() ) );
		assertEquals( Files.readString( Path.of( "example/as400/files/settings.txt" ) ), Files.readString( new File( location, "settings.txt" ).toPath() ) );

		ProcessBuilder uninstaller = new ProcessBuilder( new File( location, "uninstall.sh" ).getPath() ).inheritIO();
		uninstaller.environment().put( "JAVA_TOOL_OPTIONS", "-Das400.root=" + root );
		assertEquals( 0, uninstaller.start().waitFor() );
		assertFalse( location.exists() );
	}

	/**
	 * On uninstall of a product of Files400 alone, a modified file is removed on yes (choice 0) and
	 * kept on no (choice 2), whether the installer reaches the AS/400 from another machine or runs
	 * on it (as400.remote false).
	 */
	@Test
	void modifiedFileIsRemovedOnYesAndKeptOnNo() throws Exception
	{
		String[] remote = { "true", "true", "false" };
		int[] answer = { 0, 2, 2 };
		for ( int i = 0; i < remote.length; i++ )
		{
			System.setProperty( "as400.remote", remote[i] );
			try
			{
				Object service = productService( files400Archive, answer[i] );
				File settings = new File( install( service, "modified" + i ), "settings.txt" );
				Files.writeString( settings.toPath(), "changed" );
				call( service, "uninstallProduct", "/product.xml" );
				assertEquals( answer[i] == 2, settings.exists(), "remote " + remote[i] + ", answer " + answer[i] );
			}
			finally
			{
				System.clearProperty( "as400.remote" );
			}
		}
	}
}
