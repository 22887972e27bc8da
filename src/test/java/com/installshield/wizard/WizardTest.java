/*
 * Runs the built example installer end to end in both modes. In console mode it runs as a child
 * JVM that is fed its answer on standard input. In window mode it runs in this JVM, driven by
 * finding components and dispatching action events to them. Copies of the archive with one entry
 * edited or dropped test the disk space check and a failed install.
 */
package com.installshield.wizard;

import static com.installshield.wizard.ExampleInstaller.FILES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example's installer, run as the README starts it: with the built archive on the class path,
 * in a window (here in this JVM, on a class loader of the archive alone) or with -console (a
 * headless child process answered on its standard input).
 */
class WizardTest
{
	/** The background of the example's billboards. */
	private static final Color BILLBOARD = new Color( 32, 48, 96 );

	@TempDir
	File dir;

	/**
	 * Disposing every window keeps find and the frame checks from matching windows left over from
	 * an earlier test.
	 */
	@AfterEach
	void closeWindows()
	{
		for ( Window w : Window.getWindows() )
			w.dispose();
	}

	private static void assertInstalled( File location ) throws InterruptedException
	{
		for ( int i = 0; i < FILES.length; i++ )
			assertTrue( new File( location, FILES[i] ).isFile(), FILES[i] );
		// the external program is started, not waited for
		for ( int i = 0; ( i < 50 ) && !new File( location, "installed-at.txt" ).isFile(); i++ )
			Thread.sleep( 100 );
		// The loop above waits at most 50 × 100 ms, that is 5 s, before this final check.
		assertTrue( new File( location, "installed-at.txt" ).isFile() );
	}

	/**
	 * A copy of the example's installer with one entry's text changed, or without the entry when
	 * replacement is null.
	 */
	private File changedInstaller( String name, String entryName, String regex, String replacement ) throws Exception
	{
		File changed = new File( dir, name );
		try ( ZipFile in = new ZipFile( ExampleInstaller.archive() ); ZipOutputStream out = new ZipOutputStream( new FileOutputStream( changed ) ) )
		{
			for ( ZipEntry entry : Collections.list( in.entries() ) )
			{
				byte[] data = in.getInputStream( entry ).readAllBytes();
				// A null replacement drops the entry; regex is not used in that case.
				if ( entry.getName().equals( entryName ) && ( replacement == null ) )
					continue;
				if ( entry.getName().equals( entryName ) )
					data = new String( data, "UTF-8" ).replaceAll( regex, replacement ).getBytes( "UTF-8" );
				// A fresh ZipEntry takes only the name, so the sizes and compression are worked
				// out again on writing rather than copied from the source entry.
				out.putNextEntry( new ZipEntry( entry.getName() ) );
				out.write( data );
			}
		}
		return changed;
	}

	private static String runConsole( File installer, File work ) throws Exception
	{
		work.mkdirs();
		// A separate headless JVM gets only the archive on its class path and work as its
		// directory, so the default install directory lands under work. Its stderr is merged into
		// the output.
		Process process = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-Djava.awt.headless=true", "-cp",
			installer.getPath(), "com.installshield.wizard.Wizard", "-console" ).directory( work ).redirectErrorStream( true ).start();
		// "1": Yes, create the install directory
		process.getOutputStream().write( "1\n".getBytes() );
		// Closing stdin after the single answer lets the child see end of input rather than wait
		// if it asks again.
		process.getOutputStream().close();
		// Reading all output before waitFor keeps the child from stalling on a full pipe; the
		// output becomes the failure message when the exit code is not 0.
		String output = new String( process.getInputStream().readAllBytes() );
		assertEquals( 0, process.waitFor(), output );
		return output;
	}

	@Test
	void consoleAsksAndInstalls() throws Exception
	{
		File work = new File( dir, "console" );
		String output = runConsole( ExampleInstaller.archive(), work );

		assertTrue( output.contains( "Please choose the directory where Example Product will be installed." ), output );
		assertTrue( output.contains( "The directory does not exist. Do you want to create it?" ), output );
		assertInstalled( new File( work, "ExampleProduct" ) );
	}

	@Test
	void consoleStopsWhenTheDiskspaceCheckFails() throws Exception
	{
		// Long.MAX_VALUE / 2 bytes is far beyond any disk, so the check fails; the regex replaces
		// whatever count the builder wrote.
		File big = changedInstaller( "big.zip", "product.xml", "totalBytes=\"\\d+\"", "totalBytes=\"" + Long.MAX_VALUE / 2 + "\"" );
		File work = new File( dir, "full" );
		String output = runConsole( big, work );

		assertTrue( output.contains( "Not enough disk space" ), output );
		assertTrue( new File( work, "ExampleProduct" ).isDirectory(), "Next creates the directory" );
		assertFalse( new File( work, "ExampleProduct/readme.txt" ).exists() );
	}

	/**
	 * Polls every window up to 100 times, 100 ms apart (10 s), and returns the first match found
	 * in a showing window. collect also finds matches in hidden windows, so the isShowing test is
	 * what skips them. A null label matches any component of the type.
	 */
	private static Component find( Class type, String label ) throws InterruptedException
	{
		for ( int i = 0; i < 100; i++ )
		{
			for ( Window w : Window.getWindows() )
			{
				Vector found = new Vector();
				collect( w, type, label, found );
				if ( w.isShowing() && !found.isEmpty() )
					return (Component)found.firstElement();
			}
			Thread.sleep( 100 );
		}
		throw new AssertionError( "no " + type.getSimpleName() + " " + label );
	}

	private static void collect( Container c, Class type, String label, Vector found )
	{
		for ( Component child : c.getComponents() )
		{
			// A non-null label is compared through a Button cast, so a label may only be given
			// with the Button type.
			if ( type.isInstance( child ) && ( ( label == null ) || label.equals( ((Button)child).getLabel() ) ) )
				found.addElement( child );
			if ( child instanceof Container )
				collect( (Container)child, type, label, found );
		}
	}

	/**
	 * What a click on the button, or Enter in the field, sends.
	 */
	private static void fire( final Component c )
	{
		// The command is read on the calling thread: the button's action command, or a text
		// field's current text as Enter would send it. The event is then dispatched on the event
		// thread.
		final String command = ( c instanceof Button ) ? ((Button)c).getActionCommand() : ((TextField)c).getText();
		EventQueue.invokeLater( () -> c.dispatchEvent( new ActionEvent( c, ActionEvent.ACTION_PERFORMED, command ) ) );
	}

	/**
	 * Runs the installer in its window: the location typed and Enter pressed, the question
	 * answered Yes, then Next. Returns whether the wizard ended without a cancel.
	 */
	private static Object runWindow( File installer, File location ) throws Exception
	{
		// Wizard is loaded from a loader that holds only the archive, so its types are not the
		// test's own; getDeclaredMethod together with setAccessible reaches run whatever its
		// access.
		final Method run = ExampleInstaller.loader( installer ).loadClass( Wizard.class.getName() ).getDeclaredMethod( "run", String[].class );
		run.setAccessible( true );
		// The wizard runs on its own thread so this thread can drive the window; get returns run's
		// result or rethrows its failure wrapped.
		FutureTask wizard = new FutureTask( (Callable)() -> run.invoke( null, (Object)new String[0] ) );
		new Thread( wizard ).start();

		TextField field = (TextField)find( TextField.class, null );
		field.setText( location.getPath() );
		fire( field );  // Enter in the field asks at once
		Component yes = find( Button.class, "Yes" );
		fire( yes );
		// Waits up to 5 s for the question to close, so Next is pressed only after the answer has
		// taken effect.
		for ( int i = 0; ( i < 50 ) && yes.isShowing(); i++ )
			Thread.sleep( 100 );
		fire( find( Button.class, "Next >" ) );
		// a second question would leave the wizard waiting
		return wizard.get( 60, TimeUnit.SECONDS );
	}

	@Test
	void windowAsksCreatesAndInstallsWithTheBillboard() throws Exception
	{
		final Vector opened = new Vector();
		// Records every window as it opens, since the billboard frame may already be gone when the
		// install ends.
		Toolkit.getDefaultToolkit().addAWTEventListener( e -> {
			if ( e.getID() == WindowEvent.WINDOW_OPENED )
				opened.addElement( ((WindowEvent)e).getWindow() );
		}, AWTEvent.WINDOW_EVENT_MASK );
		File location = new File( dir, "window/app" );

		assertEquals( Boolean.TRUE, runWindow( ExampleInstaller.archive(), location ) );
		assertInstalled( location );
		boolean billboard = false;
		for ( int i = 0; i < opened.size(); i++ )
			billboard |= ( opened.elementAt( i ) instanceof Frame ) && BILLBOARD.equals( ((Window)opened.elementAt( i )).getBackground() );
		assertTrue( billboard, "the billboard frame was shown" );
	}

	@Test
	void windowComesBackAfterAFailedInstall() throws Exception
	{
		File location = new File( dir, "failed/app" );

		// Without readme.txt in the archive the file copy fails, yet run still returns TRUE
		// because the wizard was not cancelled.
		assertEquals( Boolean.TRUE, runWindow( changedInstaller( "broken.zip", "exampleFiles/readme.txt", null, null ), location ) );
		assertFalse( new File( location, "readme.txt" ).exists() );
		boolean wizardShown = false, billboardShown = false;
		for ( Frame f : Frame.getFrames() )
		{
			billboardShown |= f.isShowing() && BILLBOARD.equals( f.getBackground() );
			// The wizard frame is recognised by its title and a background other than the
			// billboard's.
			wizardShown |= f.isShowing() && !BILLBOARD.equals( f.getBackground() ) && "Example Product Setup".equals( f.getTitle() );
		}
		assertTrue( wizardShown && !billboardShown, "the wizard window is back, not hidden behind the billboards" );
	}
}
