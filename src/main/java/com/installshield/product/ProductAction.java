package com.installshield.product;

import com.installshield.wizard.service.ServiceException;

import java.net.URL;

/**
 * A step of the install, held by a component. Build puts what the step needs into the installer;
 * install and uninstall run on the target machine.
 */
public class ProductAction extends ProductBean implements ProductBuilder
{
	public void build( ProductBuilderSupport support )
	{
	}

	public void install( ProductActionSupport support ) throws ProductException
	{
	}

	public void uninstall( ProductActionSupport support ) throws ProductException
	{
	}

	/**
	 * The disk space the install takes; none unless an action says otherwise.
	 */
	public RequiredBytesTable getRequiredBytes() throws ProductException
	{
		return new RequiredBytesTable();
	}

	/**
	 * A resource that build put into the installer under this name.
	 */
	public URL getResource( String name )
	{
		return getClass().getResource( "/" + name );
	}

	public Object getService( String name ) throws ServiceException
	{
		return getServices().getService( name );
	}

	public Object getValue( String name )
	{
		return getServices().getValue( name );
	}

	public void setValue( String name, Object value )
	{
		getServices().setValue( name, value );
	}

	public void logEvent( Object source, String type, Object msg )
	{
		getServices().logEvent( source, type, msg );
	}
}
