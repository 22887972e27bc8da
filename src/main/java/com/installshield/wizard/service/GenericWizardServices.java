package com.installshield.wizard.service;

import com.installshield.product.service.product.PureJavaProductServiceImpl;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;

import java.util.Hashtable;

/**
 * Wizard services with no user to ask, as the uninstaller runs: the product service and the file
 * service, a table of values, questions answered with their default choice, and messages, errors
 * and warnings printed.
 */
public class GenericWizardServices implements WizardServices
{
	private Hashtable services = new Hashtable();
	private Hashtable values = new Hashtable();

	public GenericWizardServices()
	{
		services.put( "productService", new PureJavaProductServiceImpl( this ) );
		services.put( "fileService", new PureJavaFileServiceImpl() );
	}

	public Object getService( String name ) throws ServiceException
	{
		Object service = services.get( name );
		if ( service == null )
			throw new ServiceException( new IllegalArgumentException( "no service named " + name ) );
		return service;
	}

	public Object getValue( String name )
	{
		return values.get( name );
	}

	public void setValue( String name, Object value )
	{
		values.put( name, value );
	}

	public Object getUserInput( String title, String message, Object[] choices, Object defaultChoice )
	{
		return defaultChoice;
	}

	public void displayUserMessage( String title, String message, int type )
	{
		System.out.println( title + ": " + message );
	}

	public void logEvent( Object source, String type, Object msg )
	{
		if ( type.equals( "err" ) || type.equals( "wrn" ) )
			System.err.println( type + ": " + msg );
	}
}
