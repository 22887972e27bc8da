/*
 * Writes a ProductTree through a ServiceBuilderSupport: it registers the product packages,
 * resource class and resource bundles, puts the tree as a definition under defName and requires
 * "productService", then builds beans through a ProductBuilderSupport. The three uninstaller
 * helpers are built first without checks, then each bean the tree iterator yields, with bean ids
 * and names checked for emptiness and uniqueness. Failures are written to the support's log as
 * "err" events instead of being thrown to the caller.
 */
package com.installshield.product;

import com.installshield.product.i18n.ProductResources;
import com.installshield.wizard.service.ServiceBuilderSupport;
import com.installshield.wizard.service.WizardServices;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* A ProductWriter builds a product tree through the service builder support.
*/
public class ProductWriter 
{
    private ProductTree tree;
    private String defName;
    private WizardServices services;

    public ProductWriter( ProductTree tree, String defName, WizardServices services )
    {
        this.tree = tree;
        this.defName = defName;
        this.services = services;
    }

    /**
     * Any Throwable, including a ProductException from the tree walk, is logged and stops the
     * build, leaving whatever was already put into support.
     */
    public void build( ServiceBuilderSupport support )
    {
        try
        {
            support.putPackage( "com.installshield.product" );
            support.putClass( ProductResources.class.getName() );
            
            support.putPackage( "com.installshield.product.qjml" );
            support.putResourceBundles( "com.installshield.product.i18n.ProductResources", support.getSelectedLocales() );

            // add the tree to the definitions list
            support.putDefinition( tree, ProductTree.class, defName );
            
            support.putRequiredService( "productService" );

            buildProductTree( tree, new ProductBuilderSupport( support, tree.getUninstallerArchive() ), services );
        }        
        catch ( Throwable t )
        {
            support.logEvent( this, "err", t );
        }
    }
    
    /**
     * Each condition's class is registered before the condition builds itself; an IOException is
     * logged and the loop goes on with the next condition.
     */
    private void buildConditions( ProductBuilderSupport support, GenericSoftwareObject bean )
	{
        Enumeration conditionEnum = bean.conditionNames();
        while ( conditionEnum.hasMoreElements() )
        {
			String conditionName = (String)conditionEnum.nextElement();
			ProductBeanCondition condition = bean.getCondition( conditionName );
			
            try
            {
                support.putClass( condition.getClass().getName() );
                condition.build( support );
            }
            catch ( IOException e )
            {
                 support.logEvent( this, "err", e );
            }
        }
	}
	
    /**
     * Ids and names use separate tables, so an id equal to some bean's name is no clash. Example:
     * a second bean with id "a" is logged and skipped entirely, neither initialized nor built.
     */
    private void buildProductBean( ProductBean bean, ProductBuilderSupport support, boolean checkUnique, 
                                   Hashtable productBeanNames, Hashtable productBeanIds )
    {
        boolean invalid = false;
    
 		// if we are checking for unique values, make sure that no other bean
 		// has the same bean id or name; a duplicate bean is not built
		if ( checkUnique )
		{   
            // empty values are logged but do not mark the bean as invalid
            if ( !checkForEmptyProperty( support, bean, bean.getBeanId(), "beanId" ) )
                invalid = checkForNonUniqueProperty( support, bean, bean.getBeanId(), "beanId", productBeanIds );
		     
            if ( bean instanceof GenericSoftwareObject )
            {
                String beanName = ((GenericSoftwareObject)bean).getName();

                if ( !checkForEmptyProperty( support, bean, beanName, "name" ) )
                    invalid = checkForNonUniqueProperty( support, bean, beanName, "name", productBeanNames ) || invalid;
            }
            else if ( bean instanceof SoftwareObjectReference )
            {
                String beanName = ((SoftwareObjectReference)bean).getName();
                
                if ( !checkForEmptyProperty( support, bean, beanName, "name" ) )
                    invalid = checkForNonUniqueProperty( support, bean, beanName, "name", productBeanNames ) || invalid;
            }
		}
        
        if ( !invalid )
        {
            try
            {
                // add a class token to the data stream 
                support.putClass( bean.getClass().getName() );

                // Extended property values of non-java/javax classes are registered, and values
                // that are ProductBuilders build themselves; an IOException here skips initialize
                // and the bean's own build.
                Dictionary extendedProperties = bean.getExtendedProperties();
                
                for ( Enumeration keys = extendedProperties.keys(); keys.hasMoreElements(); )
                {
                    Object value = extendedProperties.get( keys.nextElement() );

                    if ( isNonJavaClass( value.getClass() ) )
                        support.putClass( value.getClass().getName() );

                    // build extended property values
                    if ( value instanceof ProductBuilder )
                    {
                        ProductBuilder builder = (ProductBuilder)value;
                        builder.build( support );
                    }                   
                }                
            }
            catch ( IOException ex )
            {
                support.logEvent( this, "err", ex );
                return;
            }
            
            // allow bean to do additional initialization if necessary
            bean.initialize( services );

            // build the bean
            if ( bean instanceof ProductBuilder )
                ((ProductBuilder)bean).build( support );
                
			// Conditions are built after the bean's own build, and only for
			// GenericSoftwareObjects.
			if ( bean instanceof GenericSoftwareObject )
			{
				buildConditions( support, (GenericSoftwareObject)bean );
			}
        }
    }
    
    /**
     * The tables are fresh on each call, so uniqueness holds within one build; the helpers pass
     * null tables, which are never read when checkUnique is false, and so never enter the tables.
     */
    private void buildProductTree( ProductTree tree, ProductBuilderSupport support, WizardServices services ) 
        throws ProductException
    {
        Hashtable productBeanNames = new Hashtable();
        Hashtable productBeanIds = new Hashtable();
        
        // build any uninstall-related objects...
        buildProductBean( tree.getUninstallerArchive(), support, false, null, null );
        buildProductBean( tree.getUninstallerJVMResolution(), support, false, null, null );
        buildProductBean( tree.getUninstallerLauncher(), support, false, null, null );
       
    	// add all product beans
		StandardProductTreeIterator iter = new StandardProductTreeIterator( tree );
        ProductBean bean = iter.getNext( iter.begin() );
        while ( bean != iter.end() )
        {
            buildProductBean( bean, support, true, productBeanNames, productBeanIds );
	        bean = iter.getNext( bean );
        }
    }
    
    /**
     * Only null and length-zero values count as empty; a whitespace-only value passes.
     */
    private boolean checkForEmptyProperty( ProductBuilderSupport support, ProductBean bean, String value, String propertyName )
    {
        boolean isEmpty = false;
        if ( ( value == null ) || ( value.length() == 0 ) )
        {
			isEmpty = true;
			String message = new StringBuffer( "The " ).append( propertyName ).append( " property of " )
                .append( bean.getDisplayName() ).append( " cannot be null or empty" ).toString();
            support.logEvent( this, "err", message );
        }
        
        return isEmpty;
    }
    
    /**
     * The first bean with a value is cached as value to display name, with an empty string
     * standing in for a null display name; later beans with that value are logged naming both
     * beans. Empty values return false and are not cached.
     */
    private boolean checkForNonUniqueProperty( ProductBuilderSupport support, ProductBean bean, String value, 
        String propertyName, Hashtable cachedValues )
    {
        boolean isNotUnique = false;        
        if ( ( value != null ) && ( value.length() > 0 ) )
		{
			String currentBeanName = bean.getDisplayName();
			if ( currentBeanName == null )
				currentBeanName = new String();
			  
			// if an entry exists with the same name, log an error
			if ( cachedValues.containsKey( value ) )
			{
			    isNotUnique = true;
				String message = new StringBuffer( "The " ).append( propertyName ).append( " property of both " )
                    .append( cachedValues.get( value ) ).append( " and " ).append( currentBeanName )
                    .append( " have the same value: " ).append( value ).toString();
			    support.logEvent( this, "err", message );
			}
			else
			{
			    // if no entry exists, do not log an error; instead add the name to the hashtable
				cachedValues.put( value, currentBeanName );
			}
		}
        
        return isNotUnique;
    }
	
	/**
	 * Decides by name prefix, so java.lang.String gives false and
	 * com.installshield.product.ProductTree gives true.
	 */
	private boolean isNonJavaClass( Class cls )
	{
		String name = cls.getName();
		return !( name.startsWith( "java." ) || name.startsWith( "javax." ) );
	}
}
