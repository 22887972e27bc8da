package com.installshield.wizard;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringResolver;
import com.installshield.util.StringResolverMethod;
import com.installshield.wizard.service.ServiceException;

/**
 * A step of a wizard: a panel or an action. The wizard sets itself on each of its beans and calls
 * initializeWizardBean once before it uses the bean. build puts what the bean needs into the
 * installer.
 */
public abstract class WizardBean
{
	Wizard wizard;
	private StringResolver resolver;

	public void initializeWizardBean( WizardBeanEvent event )
	{
	}

	public void build( WizardBuilderSupport support )
	{
	}

	public void execute( WizardBeanEvent event )
	{
	}

	public Wizard getWizard()
	{
		return wizard;
	}

	public Object getService( String name ) throws ServiceException
	{
		return wizard.getServices().getService( name );
	}

	public void logEvent( Object source, String type, Object msg )
	{
		wizard.getServices().logEvent( source, type, msg );
	}

	/**
	 * Expands system properties ($name), localized strings ($L(bundle, key, arg...)) and
	 * properties of the product's root bean ($P(property), e.g. $P(displayName)).
	 */
	public String resolveString( String str )
	{
		if ( resolver == null )
		{
			resolver = new StringResolver();
			resolver.addMethod( new LocalizedStringResolver() );
			resolver.addMethod( new StringResolverMethod()
			{
				public String getName()
				{
					return "P";
				}

				public String invoke( String[] args )
				{
					try
					{
						Object value = ((ProductService)getService( "productService" )).getProductBeanProperty( "/product.xml", null, args[0] );
						return ( value != null ) ? value.toString() : "";
					}
					catch ( ServiceException e )
					{
						logEvent( WizardBean.this, "err", e );
						return "";
					}
				}
			} );
		}
		return resolver.resolve( str );
	}
}
