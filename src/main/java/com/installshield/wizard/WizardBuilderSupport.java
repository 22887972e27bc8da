package com.installshield.wizard;

import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.BuildEvent;
import com.installshield.archive.BuildListener;
import com.installshield.wizard.service.ServiceBuilderSupport;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * What a build hands to the product and the wizard it builds: each put goes into the installer
 * archive through the ArchiveWriter, and each event is logged to the writer's log listeners.
 */
public class WizardBuilderSupport implements ServiceBuilderSupport
{
	/** The events that fireBuildEvent tells of, each a BuildListener method. */
	static final int BUILD_STARTED = 0, BUILD_FINISHED = 1, WRITE_STARTING = 2, WRITE_FINISHED = 3;

	private ArchiveWriter writer;
	private Locale[] selectedLocales;
	private Vector buildListeners = new Vector();

	/**
	 * selectedLocales names the locales whose resources go into the installer, as a product tree
	 * holds them, e.g. "en, fr_CA".
	 */
	public WizardBuilderSupport( ArchiveWriter writer, String selectedLocales )
	{
		this.writer = writer;
		StringTokenizer names = new StringTokenizer( selectedLocales, ", " );
		this.selectedLocales = new Locale[names.countTokens()];
		for ( int i = 0; i < this.selectedLocales.length; i++ )
			this.selectedLocales[i] = Locale.forLanguageTag( names.nextToken().replace( '_', '-' ) );
	}

	public void putPackage( String pkgName ) throws IOException
	{
		writer.putPackage( pkgName );
	}

	public void putClass( String className ) throws IOException
	{
		writer.putClass( className );
	}

	public void putResourceBundles( String baseName, Locale[] locales ) throws IOException
	{
		writer.putResourceBundles( baseName, locales );
	}

	public Locale[] getSelectedLocales()
	{
		return selectedLocales;
	}

	public void putDefinition( Object object, Class objectClass, String resourcePath ) throws IOException
	{
		writer.putDefinition( object, objectClass, resourcePath );
	}

	/**
	 * The writer reads localPath through a file URL and keeps one name per URL. The name as the
	 * URL's ref, which the file's stream ignores, lets a file put under two names reach both, and
	 * the record (which knows a reader by its URL) still skips each unchanged pair.
	 */
	public void putResource( String localPath, String name ) throws IOException
	{
		writer.putResource( localPath + "#" + name, name );
	}

	/**
	 * Puts the resource at url into the installer, where Wizard.getResource(name) finds it.
	 */
	public void putResource( URL url, String name ) throws IOException
	{
		writer.putResource( url, name );
	}

	/**
	 * The installer holds every service of the framework (the builder puts com.installshield), so
	 * a required service needs nothing more.
	 */
	public void putRequiredService( String name )
	{
	}

	public void logEvent( Object source, String type, Object msg )
	{
		writer.logEvent( type, msg );
	}

	public void addBuildListener( BuildListener l )
	{
		buildListeners.addElement( l );
	}

	public void removeBuildListener( BuildListener l )
	{
		buildListeners.removeElement( l );
	}

	/**
	 * Calls the BuildListener method of the event, e.g. buildFinished for BUILD_FINISHED, on each
	 * listener, going over a copy of the list, since a listener may remove itself.
	 */
	void fireBuildEvent( int event )
	{
		Object[] listeners = buildListeners.toArray();
		for ( int i = 0; i < listeners.length; i++ )
		{
			BuildListener listener = (BuildListener)listeners[i];
			switch ( event )
			{
				case BUILD_STARTED: listener.buildStarted( new BuildEvent( this ) ); break;
				case BUILD_FINISHED: listener.buildFinished( new BuildEvent( this ) ); break;
				case WRITE_STARTING: listener.writeStarting( new BuildEvent( this ) ); break;
				case WRITE_FINISHED: listener.writeFinished( new BuildEvent( this ) ); break;
			}
		}
	}
}
