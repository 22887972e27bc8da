package com.installshield.product;

import com.installshield.util.GenericTreeNode;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringResolver;
import com.installshield.wizard.service.WizardServices;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * A bean of a product tree. The tree sets node and tree when the bean is added to it.
 */
public abstract class ProductBean
{
	private static StringResolver resolver = new StringResolver();

	static
	{
		resolver.addMethod( new LocalizedStringResolver() );
	}

	protected GenericTreeNode node;
	protected ProductTree tree;

	private String beanId;
	private String displayName;
	private boolean active = true;
	private Hashtable extendedProperties = new Hashtable();
	private WizardServices services;

	public String getBeanId()
	{
		return beanId;
	}

	public void setBeanId( String beanId )
	{
		this.beanId = beanId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName( String displayName )
	{
		this.displayName = displayName;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	public Dictionary getExtendedProperties()
	{
		return extendedProperties;
	}

	public ProductTree getProductTree()
	{
		return tree;
	}

	public WizardServices getServices()
	{
		return services;
	}

	/**
	 * Keeps the wizard's services for the bean's later calls.
	 */
	public void initialize( WizardServices services )
	{
		this.services = services;
	}

	/**
	 * Expands system properties ($name) and localized strings ($L(bundle, key)).
	 */
	public String resolveString( String str )
	{
		return resolver.resolve( str );
	}
}
