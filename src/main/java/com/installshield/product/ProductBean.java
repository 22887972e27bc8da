package com.installshield.product;

import com.installshield.util.GenericTreeNode;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.OperationRejectedException;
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

	/**
	 * The beans under this one. The tree's schema reads and writes the children through this
	 * property.
	 */
	public ProductBean[] getChildren()
	{
		ProductBean[] children = new ProductBean[ ( node != null ) ? node.getChildCount() : 0 ];
		for ( int i = 0; i < children.length; i++ )
			children[i] = (ProductBean)((GenericTreeNode)node.getChildAt( i )).getUserObject();
		return children;
	}

	/**
	 * Adds the children under this bean by the tree's rules. A bean in no tree yet starts one of
	 * its own, which the tree it is later added to takes over.
	 */
	public void setChildren( ProductBean[] children ) throws OperationRejectedException
	{
		ProductTree owner = ( tree != null ) ? tree : new ProductTree( this );
		for ( int i = 0; i < children.length; i++ )
			owner.add( this, children[i] );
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
