/*
 * Tests the product service of the example installer, reached by name through
 * ExampleInstaller.call. The tests cover installing the example files and the uninstaller, running
 * uninstall.sh to remove the install, and the diskspace check passing and then failing.
 */
package com.installshield.product.service.product;

import static com.installshield.wizard.ExampleInstaller.FILES;
import static com.installshield.wizard.ExampleInstaller.call;
import static com.installshield.wizard.ExampleInstaller.install;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.wizard.ExampleInstaller;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The product service of the installer built from the example: its classes and /product.xml come
 * from the installer archive, as when the installer runs with the archive on its class path.
 */
class PureJavaProductServiceImplTest
{
	@TempDir
	File dir;

	/**
	 * Makes a new GenericWizardServices from the archive's class loader and asks it for
	 * productService, so each test gets its own service.
	 */
	private static Object productService() throws Exception
	{
		Object services = ExampleInstaller.loader( ExampleInstaller.archive() )
			.loadClass( "com.installshield.wizard.service.GenericWizardServices" ).getConstructor().newInstance();
		return call( services, "getService", "productService" );
	}

	@Test
	void installPutsTheFilesAndTheUninstaller() throws Exception
	{
		File location = new File( dir, "installed" );
		install( productService(), location );

		// Each file in FILES must match its source under example/files byte for byte as text.
		for ( int i = 0; i < FILES.length; i++ )
			assertEquals( Files.readString( new File( "example/files", FILES[i] ).toPath() ),
				Files.readString( new File( location, FILES[i] ).toPath() ) );
		assertTrue( new File( location, "uninstall.jar" ).isFile() );
		// uninstall.sh must be executable, because the uninstall test starts it directly.
		assertTrue( new File( location, "uninstall.sh" ).canExecute() );
	}

	@Test
	void uninstallerRemovesWhatTheInstallPut() throws Exception
	{
		File location = new File( dir, "uninstalled" );
		install( productService(), location );

		Process uninstaller = new ProcessBuilder( new File( location, "uninstall.sh" ).getPath() ).inheritIO().start();
		// Exit code 0, and the whole install location must be gone, not just its files.
		assertEquals( 0, uninstaller.waitFor() );
		assertFalse( location.exists() );
	}

	@Test
	void diskspaceCheckFailsWhenTheProductNeedsMoreThanIsFree() throws Exception
	{
		Object service = productService();
		String[] names = (String[])call( service, "getInstallCheckNames", "/product.xml" );
		Hashtable checks = (Hashtable)call( service, "executeChecks", "/product.xml", names, "html" );
		// The test expects 1 for a passed check and no errors; the count comes back as a string.
		assertEquals( 1, checks.get( "diskspace.passed" ) );
		assertEquals( "0", checks.get( "summary.error.count" ) );

		// Half of Long.MAX_VALUE is more than any disk holds, yet leaves room to add the other
		// sizes without overflowing a long.
		call( service, "setProductBeanProperty", "/product.xml", "exampleFiles", "totalBytes", Long.MAX_VALUE / 2 );
		checks = (Hashtable)call( service, "executeChecks", "/product.xml", names, "html" );
		assertEquals( 2, checks.get( "diskspace.passed" ) );
		assertEquals( "1", checks.get( "summary.error.count" ) );
		// The "html" format given to executeChecks yields a summary message in HTML.
		assertTrue( ((String)checks.get( "summary.msg" )).startsWith( "<html>" ) );
	}
}
