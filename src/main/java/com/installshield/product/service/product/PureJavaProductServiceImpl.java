package com.installshield.product.service.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.StandardProductTreeIterator;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.qjml.QJML;
import com.installshield.qjml.QJMLException;
import com.installshield.util.GenericProgress;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Progress;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The product service over the product trees on the class path. A tree is read from its URL (a
 * resource name such as "/product.xml") on first use and kept, so that a property set before the
 * install is installed with it. Its beans get the wizard services this service was made with.
 */
public class PureJavaProductServiceImpl implements ProductService
{
	private static final String PRODUCT_RESOURCES = "com.installshield.product.i18n.ProductResources";
	private static final String DISKSPACE = "diskspace";

	private WizardServices services;
	private Hashtable trees = new Hashtable();
	/** "url check" for each check overridden. */
	private Hashtable overriddenChecks = new Hashtable();

	public PureJavaProductServiceImpl( WizardServices services )
	{
		this.services = services;
	}

	public OperationKey installProduct( String productURL ) throws ServiceException
	{
		Installer installer = new Installer( getProductTree( productURL ) );
		installer.start();
		return installer;
	}

	/**
	 * Calls each action's uninstall, the last installed first, on the caller's thread.
	 */
	public void uninstallProduct( String productURL ) throws ServiceException
	{
		new Installer( getProductTree( productURL ) ).uninstall();
	}

	public boolean isOperationEnded( OperationKey key )
	{
		return ((Installer)key).ended;
	}

	/**
	 * A copy of the operation's progress.
	 */
	public Progress getOperationProgress( OperationKey key )
	{
		synchronized ( key )
		{
			return new GenericProgress( ((Installer)key).progress );
		}
	}

	public void cancelOperation( OperationKey key )
	{
		((Installer)key).cancel();
	}

	public void suspendOperation( OperationKey key )
	{
		((Installer)key).setSuspended( true );
	}

	public void resumeOperation( OperationKey key )
	{
		((Installer)key).setSuspended( false );
	}

	/**
	 * absoluteInstallLocation is the bean's install location as the tree resolves it, made
	 * absolute; any other name is a bean property.
	 */
	public Object getProductBeanProperty( String productURL, String beanId, String property ) throws ServiceException
	{
		ProductTree tree = getProductTree( productURL );
		ProductBean bean = getBean( tree, beanId );
		if ( property.equals( "absoluteInstallLocation" ) )
			return new File( tree.getInstallLocation( bean ) ).getAbsolutePath();
		try
		{
			return new PropertyDescriptor( property, bean.getClass() ).getReadMethod().invoke( bean );
		}
		catch ( Exception e )
		{
			throw new ServiceException( e );
		}
	}

	public void setProductBeanProperty( String productURL, String beanId, String property, Object value ) throws ServiceException
	{
		ProductBean bean = getBean( getProductTree( productURL ), beanId );
		try
		{
			new PropertyDescriptor( property, bean.getClass() ).getWriteMethod().invoke( bean, value );
		}
		catch ( Exception e )
		{
			throw new ServiceException( e );
		}
	}

	public String[] getInstallCheckNames( String productURL )
	{
		return new String[] { DISKSPACE };
	}

	/**
	 * The diskspace check passes (1) when the disk of the product's install location has the
	 * bytes that RequiredBytes counts for the product free, or when it was overridden; otherwise it
	 * fails (2). Names of no check are left out.
	 */
	public Hashtable executeChecks( String productURL, String[] checkNames, String format ) throws ServiceException
	{
		ProductTree tree = getProductTree( productURL );
		Hashtable results = new Hashtable();
		String msg = "";
		int errors = 0;
		if ( Arrays.asList( checkNames ).contains( DISKSPACE ) )
		{
			long required = new RequiredBytes().getEstimatedRequiredBytes( tree.getRoot(), tree, null, null, services ).getTotalBytes();
			File disk = new File( tree.getInstallLocation( tree.getRoot() ) ).getAbsoluteFile();
			while ( !disk.exists() && ( disk.getParentFile() != null ) )
				disk = disk.getParentFile();
			boolean passed = ( required <= disk.getUsableSpace() ) || overriddenChecks.containsKey( productURL + " " + DISKSPACE );
			results.put( DISKSPACE + ".passed", Integer.valueOf( passed ? 1 : 2 ) );
			errors += passed ? 0 : 1;
			msg = LocalizedStringResolver.resolve( PRODUCT_RESOURCES, "PureJavaProductServiceImpl.diskspace." + ( passed ? "passed" : "failed" ),
				new String[] { String.valueOf( required ), String.valueOf( disk.getUsableSpace() ), disk.getPath() } );
		}
		results.put( "summary.error.count", String.valueOf( errors ) );
		results.put( "summary.warning.count", "0" );
		results.put( "summary.msg", format.equals( "html" ) ? "<html><body><p>" + msg + "</p></body></html>" : msg );
		return results;
	}

	/**
	 * Overridden checks pass from now on.
	 */
	public void overrideChecks( String productURL, String[] checkNames )
	{
		for ( int i = 0; i < checkNames.length; i++ )
			overriddenChecks.put( productURL + " " + checkNames[i], checkNames[i] );
	}

	private synchronized ProductTree getProductTree( String productURL ) throws ServiceException
	{
		ProductTree tree = (ProductTree)trees.get( productURL );
		if ( tree == null )
		{
			URL url = getClass().getResource( productURL );
			try
			{
				if ( url == null )
					throw new FileNotFoundException( productURL );
				tree = (ProductTree)QJML.read( url, ProductTree.class );
			}
			catch ( IOException e )
			{
				throw new ServiceException( e );
			}
			catch ( QJMLException e )
			{
				throw new ServiceException( e );
			}
			Vector beans = getBeans( tree );
			for ( int i = 0; i < beans.size(); i++ )
				((ProductBean)beans.elementAt( i )).initialize( services );
			trees.put( productURL, tree );
		}
		return tree;
	}

	/**
	 * A null bean id names the root.
	 */
	private static ProductBean getBean( ProductTree tree, String beanId )
	{
		return ( beanId == null ) ? tree.getRoot() : tree.getBean( beanId );
	}

	/**
	 * The tree's beans from the root down, each before its children, then the uninstaller's.
	 */
	private static Vector getBeans( ProductTree tree )
	{
		Vector beans = new Vector();
		StandardProductTreeIterator iter = new StandardProductTreeIterator( tree );
		for ( ProductBean bean = iter.getNext( iter.begin() ); bean != iter.end(); bean = iter.getNext( bean ) )
			beans.addElement( bean );
		beans.addElement( tree.getUninstallerArchive() );
		beans.addElement( tree.getUninstallerJVMResolution() );
		beans.addElement( tree.getUninstallerLauncher() );
		return beans;
	}

	/**
	 * One operation on the active actions of a tree: the install, on its own thread, in the order
	 * of getBeans, or the uninstall in reverse order. Each action has an equal share of the
	 * progress, its estimated time aside. An action that fails is logged and the rest go on.
	 */
	class Installer extends Thread implements OperationKey, ProductActionSupport, MutableOperationState
	{
		private Vector actions = new Vector();
		private GenericProgress progress = new GenericProgress();
		private int current;
		private volatile boolean canceled, suspended, ended;

		Installer( ProductTree tree )
		{
			Vector beans = getBeans( tree );
			for ( int i = 0; i < beans.size(); i++ )
				if ( ( beans.elementAt( i ) instanceof ProductAction ) && ((ProductBean)beans.elementAt( i )).isActive() )
					actions.addElement( beans.elementAt( i ) );
			progress.clear();
		}

		public void run()
		{
			try
			{
				for ( current = 0; ( current < actions.size() ) && !canceled; current++ )
				{
					ProductAction action = (ProductAction)actions.elementAt( current );
					boolean uninstaller = ( action instanceof UninstallerArchive ) || ( action instanceof UninstallerJVMResolution )
						|| ( action instanceof UninstallerLauncher );
					synchronized ( this )
					{
						progress.setStatusDescription( uninstaller ? LocalizedStringResolver.resolve( PRODUCT_RESOURCES,
							"PureJavaProductServiceImpl.Installer.createUninstaller" ) : ( action.getDisplayName() != null ) ? action.getDisplayName() : "" );
					}
					updatePercentComplete( 0, 0, 1 );
					try
					{
						action.install( this );
					}
					catch ( ProductException e )
					{
						logEvent( action, "err", e );
					}
				}
				// with current past the last action, this gives 100%
				if ( !canceled )
					updatePercentComplete( 0, 0, 1 );
			}
			finally
			{
				ended = true;
			}
		}

		void uninstall()
		{
			for ( int i = actions.size() - 1; i >= 0; i-- )
			{
				try
				{
					((ProductAction)actions.elementAt( i )).uninstall( this );
				}
				catch ( ProductException e )
				{
					logEvent( actions.elementAt( i ), "err", e );
				}
			}
		}

		/**
		 * Blocks while the operation is suspended.
		 */
		public synchronized void updatePercentComplete( long timeToInstall, long done, long total )
		{
			progress.setPercentComplete( current * total + done, actions.size() * total );
			while ( suspended && !canceled )
			{
				try
				{
					wait();
				}
				catch ( InterruptedException e )
				{
				}
			}
		}

		public boolean isCanceled()
		{
			return canceled;
		}

		synchronized void cancel()
		{
			canceled = true;
			notifyAll();
		}

		synchronized void setSuspended( boolean suspended )
		{
			this.suspended = suspended;
			notifyAll();
		}

		public MutableOperationState getOperationState()
		{
			return this;
		}

		public void logEvent( Object source, String type, Object msg )
		{
			services.logEvent( source, type, msg );
		}
	}
}
