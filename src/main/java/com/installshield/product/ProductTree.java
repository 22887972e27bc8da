/*
 * Keeps a hierarchy of ProductBeans on GenericTreeNodes, linking each bean and its node both ways
 * (bean.node and the node's user object) and stamping every bean of an attached subtree with tree
 * = this. Additions pass canAdd's parent/child type rules, while the navigation methods read node
 * links and map nodes back to beans. Install location and the failure, remove and replace options
 * are resolved by recursing from a bean up through getParent, so a bean inherits from its
 * ancestors. Three uninstaller helpers and a listener list are held alongside, each helper
 * pointing back at this tree.
 */
package com.installshield.product;

import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.util.FileUtils;
import com.installshield.util.GenericTreeNode;
import com.installshield.util.OperationRejectedException;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
* A ProductTree describes the hierarchy of software being built/installed. ProductBeans
* represent product entities in the tree.
*/
public class ProductTree 
{
    /**
     * Null until setRoot is given a bean; getBean starts its search here and getInstallLocation
     * joins parentless beans to this bean's own location.
     */
    private ProductBean 	root;    
    /**
     * Each helper gets tree = this in the constructor, and again in its setter whenever the new
     * value is non-null.
     */
    private UninstallerArchive	uninstaller = new UninstallerArchive();
    private UninstallerLauncher	uninstallerLauncher = new UninstallerLauncher();
    private UninstallerJVMResolution	uninstallerJVMResolution = new UninstallerJVMResolution();
    /**
     * Both strings start empty and are only stored and returned here.
     */
    private String 		logFile = "";
    private String 		selectedLocales = "";
    /**
     * Notified by index in registration order; a listener added twice is called twice.
     */
    private Vector 		productActionListeners;

	public ProductTree()
	{
        productActionListeners = new Vector();

        root = null;
		uninstaller.tree = this;
		uninstallerLauncher.tree = this;
		uninstallerJVMResolution.tree = this;
	}
	
	/**
	 * this() runs first so the helpers and listener vector exist before setRoot links the root's
	 * node.
	 */
	public ProductTree( ProductBean root ) throws OperationRejectedException
	{
		this();
		setRoot( root );
	}
    
	/**
	 * getNode reuses the bean's node when it has one, so an already built subtree moves in whole
	 * and is restamped with this tree; parent must already have a node, and a rejected pair throws
	 * before either bean is touched.
	 */
	public void add( ProductBean parent, ProductBean bean )
		throws OperationRejectedException
    {
        // is the add operation allowed?
        if ( canAdd( parent, bean ) )
            parent.node.addChild( getNode( bean ) );
        else
            throw new OperationRejectedException();
    }
    
	/**
	 * The typed overloads narrow which bean types compile as arguments; each one still goes
	 * through add and its canAdd check.
	 */
	public void addAction( ProductComponent component, ProductAction action )
		throws OperationRejectedException
	{
		add( component, action );
	}
    
	public void addComponent( Product product, ProductComponent component )
		throws OperationRejectedException
	{
		add( product, component );
	}
	
	public void addComponent( Product product, ProductComponentReference compRef )
		throws OperationRejectedException
	{
		add( product, compRef );
	}

	public void addComponent( ProductFeature feature, ProductComponent component )
		throws OperationRejectedException
	{
		add( feature, component );
	}
	
	public void addComponent( ProductFeature feature, ProductComponentReference compRef )
		throws OperationRejectedException
	{
		add( feature, compRef );
	}
	
	public void addFeature( Product product, ProductFeature feature )
		throws OperationRejectedException
	{
		add( product, feature );
	}
    
    public void addProductActionListener( ProductActionListener listener )
    {
        productActionListeners.addElement( listener );
    }

	/**
	 * Example: a ProductComponent parent with a ProductAction child gives true, a Product parent
	 * with a ProductAction child gives false; a ProductBeanPlaceHolder child is accepted under any
	 * parent, even one matching no branch below.
	 */
	public boolean canAdd( ProductBean parent, ProductBean child )
    {
        // always allow the add operation for placeholder beans
        if ( child instanceof ProductBeanPlaceHolder )
            return true;
            
		if ( parent instanceof Suite )
			return child instanceof ProductReference;
		else if ( parent instanceof Product )
			return ( ( child instanceof ProductFeature ) ||
					 ( child instanceof ProductComponent ) ||
					 ( child instanceof ProductComponentReference ) );
		else if ( parent instanceof ProductFeature )
			return ( ( child instanceof ProductComponent ) ||
					 ( child instanceof ProductComponentReference ) );
		else if ( parent instanceof ProductComponent )
			return child instanceof ProductAction;
		else
			return false;
	}

    /**
     * Always true, so remove never throws OperationRejectedException through this check.
     */
    public boolean canRemove( ProductBean child )
    {
        return true;
    }

	/**
	 * getNode links a node to the bean if it has none, so even an unlinked bean yields an (empty)
	 * result; user objects are copied into a new Vector, so later edits to the tree do not change
	 * the returned enumeration.
	 */
	public Enumeration children( ProductBean bean )
	{
		Vector children = new Vector();
		
		GenericTreeNode node = getNode( bean );
		
		if ( node != null )
		{
			// add all children...
			Enumeration nodes = node.children();
			while ( nodes.hasMoreElements() )
			{
				GenericTreeNode child = (GenericTreeNode)nodes.nextElement();
				children.addElement( child.getUserObject() );
			}
		}
		
		return children.elements();
	}
	
	/**
	 * Depth-first, parent before children, returning the first match; a bean with a null id is
	 * skipped but its children are still searched.
	 */
	private ProductBean findProductBean( ProductBean bean, String beanId )
	{
		String currentId = bean.getBeanId();
		
		if ( currentId != null )
		{
			if ( currentId.equals( beanId ) )
				// we found it...
				return bean;
		}
		
		// check children...
		for ( Enumeration i = children( bean ); i.hasMoreElements(); )
		{
			ProductBean child = (ProductBean)i.nextElement();
			
			ProductBean found = findProductBean( child, beanId );
			if ( found != null )
				return found;
		}
		
		return null;
	}
    
    /**
     * Listeners are called by index, in the order they were added.
     */
    void fireProductActionEvent( ProductActionEvent event )
    {
        for ( int i = 0; i < productActionListeners.size(); i++ )
        {
            ((ProductActionListener)productActionListeners.elementAt( i )).productActionPerformed( event );
        }
    }

	public ProductBean getBean( String beanId )
	{
		return findProductBean( getRoot(), beanId );
	}
	
	public ProductBean getChild( ProductBean parent, int index )
	{
		return (ProductBean)((GenericTreeNode)parent.node.getChildAt( index )).getUserObject();
	}

	public int getChildCount( ProductBean parent )
	{
		return parent.node.getChildCount();
	}
    
	/**
	 * Compares user objects with equals, so the first equal sibling's index is returned; -1 when
	 * the bean has no parent or no sibling matches.
	 */
	public int getChildIndex( ProductBean bean )
	{
		GenericTreeNode parentNode = (GenericTreeNode)bean.node.getParent();
		
		for ( int i = 0; ( parentNode != null ) && ( i < parentNode.getChildCount() ); i++ )
		{
			if ( ((GenericTreeNode)parentNode.getChildAt( i )).getUserObject().equals( bean ) )
				// found index...
				return i;
		}
		
		return -1;
	}
    
    /**
     * Like getLastChild, getNextSibling and getPreviousSibling, this maps the node found to its
     * bean, giving null when there is none.
     */
    public ProductBean getFirstChild( ProductBean bean )
    {
        GenericTreeNode firstChild = bean.node.getFirstChild();
        return firstChild != null ? (ProductBean)firstChild.getUserObject() : null;
    }
    
	/**
	 * Starts at 1 and takes the bean's own value when it is a GenericSoftwareObject; unless that
	 * value is 3, the parent's resolved value replaces it whenever that is not 1. A null bean
	 * returns 1, ending the recursion above the top. Example: own 2 with parent resolving to 1
	 * gives 2; parent resolving to 3 gives 3.
	 */
	public int getInstallFailureOption( ProductBean bean )
	{
		int failureOpt = 1;
	
		if ( ( bean != null ) && ( bean instanceof GenericSoftwareObject ) )
			failureOpt = ((GenericSoftwareObject)bean).getInstallFailureOption();

		if ( ( bean != null ) && ( failureOpt != 3 ) )
		{
			int parentFailureOpt = getInstallFailureOption( getParent( bean ) );
			
			if ( parentFailureOpt != 1 )
				failureOpt = parentFailureOpt;
		}
		
		return failureOpt;
	}
	
	/**
	 * A relative location is joined to the parent's resolved location, so "lib" under a parent
	 * resolving to "/opt/app" becomes createFileName("/opt/app", "lib"); an absolute one is
	 * returned as it is.
	 */
	public String getInstallLocation( ProductBean bean )
	{
		String relInstallLocation = null;
		
		if ( bean instanceof Locatable )
			relInstallLocation = ((Locatable)bean).getInstallLocation();
		
		// Trim makes a whitespace-only location count as unset, so the bean takes its parent's
		// location.
		if ( ( relInstallLocation == null ) || ( relInstallLocation.trim().length() == 0 ) )
		{
			return getParentInstallLocation( bean );
		}
		else
		{
			// normalize the location path, then resolve any SoftwareObjects...
			relInstallLocation = bean.resolveString( FileUtils.normalizeFileName( relInstallLocation ) );
			
			if ( FileUtils.isAbsolute( relInstallLocation ) )
				return relInstallLocation;
			else
			{
				// is there a parent?
				if ( getParent( bean ) != null )
					return FileUtils.createFileName( getParentInstallLocation( bean ), relInstallLocation );
				else
				{
					// No parent here means either the root itself, whose relative location is
					// returned unchanged, or a bean not linked under any parent.
					if ( bean != root )
					{
						// root is not a SoftwareObject; use the location as is...
						if ( !( root instanceof SoftwareObject ) )
							return relInstallLocation;

						// assume "relInstallLocation" is in root's install location...
						String rootLocation = ((SoftwareObject)root).getInstallLocation();
						// Uses the root's own getInstallLocation value directly, not the location
						// this method would resolve for the root.
						return FileUtils.createFileName( rootLocation, relInstallLocation );
					}
					else
						return relInstallLocation;
				}
			}
		}
	}

    public ProductBean getLastChild( ProductBean bean )
    {
        GenericTreeNode lastChild = bean.node.getLastChild();
        return lastChild != null ? (ProductBean)lastChild.getUserObject() : null;
    }

	public String getLogFile()
	{
		return logFile;
	}
    
    public ProductBean getNextSibling( ProductBean bean )
    {
        GenericTreeNode sibling = bean.node.getNextSibling();
        return sibling != null ? (ProductBean)sibling.getUserObject() : null;
    }
    
    /**
     * Always calls updateBean, even on a reused node, so the user object link and the tree
     * pointers of the whole subtree are refreshed.
     */
    private GenericTreeNode getNode( ProductBean bean )
    {
        // is there a node?
        GenericTreeNode node = bean.node;
        if ( node == null )
            node = new GenericTreeNode();

		updateBean( bean, node );
		
        return node;        
    }

	/**
	 * Null for the root and for any bean whose node has no parent.
	 */
	public ProductBean getParent( ProductBean bean )
	{
		GenericTreeNode parentNode = (GenericTreeNode)bean.node.getParent();
		return parentNode != null ? (ProductBean)parentNode.getUserObject() : null;
	}
	
	/**
	 * Recursion reaches here at the top with no parent, where the JVM's working directory as an
	 * absolute path becomes the base.
	 */
	private String getParentInstallLocation( ProductBean bean )
	{
		ProductBean parent = getParent( bean );
	
        // is there a parent?
		if ( parent != null )
			return getInstallLocation( parent );
        else 
        {
            // no parent; use the current directory
            return new File( "" ).getAbsolutePath();
        }
	}
	
	public ProductBean getPreviousSibling( ProductBean bean )
	{
		GenericTreeNode sibling = bean.node.getPreviousSibling();
		return sibling != null ? (ProductBean)sibling.getUserObject() : null;
	}
	
	/**
	 * Zero means unset: a bean without its own value takes its parent's resolved one, and the call
	 * for a null parent returns 4, so any chain with no value set gives 4. Example: bean 0, parent
	 * 0, grandparent 2 gives 2.
	 */
	public int getRemoveOption( ProductBean bean )
	{
		int removeOpt = 0;
	
		if ( ( bean != null ) && ( bean instanceof GenericSoftwareObject ) )
			removeOpt = ((GenericSoftwareObject)bean).getRemoveOption();

		if ( ( bean != null ) && ( removeOpt == 0 ) )
		{
			removeOpt = getRemoveOption( getParent( bean ) );
		}
		
		if ( removeOpt == 0 )
		{
			// removal wasn't specified; use the default...
			removeOpt = 4;
		}
		
		return removeOpt;
	}

	/**
	 * Resolves the same way as getRemoveOption, using each bean's replace option and the same
	 * default of 4.
	 */
	public int getReplaceOption( ProductBean bean )
	{
		int replaceOpt = 0;
	
		if ( ( bean != null ) && ( bean instanceof GenericSoftwareObject ) )
			replaceOpt = ((GenericSoftwareObject)bean).getReplaceOption();

		if ( ( bean != null ) && ( replaceOpt == 0 ) )
		{
			replaceOpt = getReplaceOption( getParent( bean ) );
		}

		if ( replaceOpt == 0 )
		{
			// replacement wasn't specified; use the default...
			replaceOpt = 4;
		}

		return replaceOpt;
	}
    
	public ProductBean getRoot()
	{
		return root;
	}
	
    public String getSelectedLocales()
    {
        return selectedLocales;
    }
	
	public UninstallerArchive getUninstallerArchive()
	{
		return uninstaller;
	}

	public UninstallerJVMResolution getUninstallerJVMResolution()
	{
		return uninstallerJVMResolution;
	}

	public UninstallerLauncher getUninstallerLauncher()
	{
		return uninstallerLauncher;
	}
	
	/**
	 * Same rule and node reuse as add, but places the child's node at index among the parent's
	 * children.
	 */
	public void insert( ProductBean parent, int index, ProductBean child )
		throws OperationRejectedException
	{
        // is the insert operation allowed?
        if ( canAdd( parent, child ) )
            parent.node.insertChild( getNode( child ), index );
        else
            throw new OperationRejectedException();
	}
    
    /**
     * Only the node is detached from its parent; the bean keeps its node, its subtree and its tree
     * pointer.
     */
    public void remove( ProductBean bean )
        throws OperationRejectedException
    {
        // is the removal operation allowed?
        if ( canRemove( bean ) )
            ((GenericTreeNode)bean.node.getParent()).removeChild( bean.node );
        else
            throw new OperationRejectedException();
    }
    
    public void removeProductActionListener( ProductActionListener listener )
    {
        productActionListeners.removeElement( listener );
    }

    /**
     * Returns the first SoftwareObject in the iterator's order whose key equals the given key, or
     * null when none does.
     */
    public SoftwareObject resolveKey( SoftwareObjectKey key )
    {
		StandardProductTreeIterator iter = new StandardProductTreeIterator( this );
        ProductBean currentBean = iter.getNext( iter.begin() );
		
		while ( currentBean != iter.end() )
		{
			if ( currentBean instanceof SoftwareObject )
			{
				SoftwareObject object = (SoftwareObject)currentBean;
				if ( object.getKey().equals( key ) )
					return object;
			}
							
			currentBean = iter.getNext( currentBean );
		}            
    
        return null;
    }
    
    /**
     * The new child takes over the existing node, including that node's children, and the whole
     * subtree is restamped; unlike add and insert, no canAdd check is made.
     */
    public void setChild( ProductBean parent, int index, ProductBean child )
        throws OperationRejectedException
    {
        // attach the new child to the existing node at the index...
        GenericTreeNode childNode = (GenericTreeNode)parent.node.getChildAt( index );
        updateBean( child, childNode );
    }
    
	public void setLogFile( String logFile )
	{
		this.logFile = logFile;
	}

	/**
	 * A null root is stored as is; otherwise the root's node is created or reused and the subtree
	 * below it restamped with this tree.
	 */
	public void setRoot( ProductBean root )
        throws OperationRejectedException
    {
        this.root = root;
		
		// make sure we add a new node if our root bean doesn't have one already...
        if ( root != null )
			updateBean( this.root, getNode( root ) );
    }
    
    public void setSelectedLocales( String locales )
    {
        selectedLocales = locales;
    }
	
	/**
	 * Like the other two uninstaller setters, a null value is stored without touching any
	 * back-pointer.
	 */
	public void setUninstallerArchive( UninstallerArchive unin )
	{
		uninstaller = unin;
		
		if ( uninstaller != null )
			uninstaller.tree = this;
	}
	
	public void setUninstallerJVMResolution( UninstallerJVMResolution uninJVMResolution )
	{
		uninstallerJVMResolution = uninJVMResolution;
		
		if ( uninstallerJVMResolution != null )
			uninstallerJVMResolution.tree = this;
	}
	
	public void setUninstallerLauncher( UninstallerLauncher uninLauncher )
	{
		uninstallerLauncher = uninLauncher;
		
		if ( uninstallerLauncher != null )
			uninstallerLauncher.tree = this;
	}
    
	/**
	 * bean.node must be set before updateTree, because updateTree walks the children through that
	 * node.
	 */
	private void updateBean( ProductBean bean, GenericTreeNode node )
	{
        // 1. attach user object...
        node.setUserObject( bean );

        // 2. attach node to bean...
        bean.node = node;

        // 3. update the tree pointer for new nodes in the tree...
        updateTree( bean );
	}
	
    /**
     * Recurses through every descendant before setting the bean's own pointer.
     */
    private void updateTree( ProductBean bean )
    {
		// iterate across all children and update their trees...
		ProductBean currentChild = getFirstChild( bean );
		
		while ( currentChild != null )
		{
			updateTree( currentChild );
			
			// get next child...
			currentChild = getNextSibling( currentChild );
		}
		
		// update pointer to tree...
        bean.tree = this;
    }
}
