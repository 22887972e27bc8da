package com.installshield.product.actions;

import com.installshield.archive.ArchiveWriter;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.service.product.PureJavaProductServiceImpl;
import com.installshield.util.LogListener;
import com.installshield.wizard.WizardBuilder;
import com.installshield.wizard.service.GenericWizardServices;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

/**
 * The archive of the uninstaller that the install leaves in the product's location: the classes
 * it needs and the product tree as installed. Run from there, its main uninstalls the product.
 */
public class UninstallerArchive extends ProductAction
{
	/** The names of the classes that the product's build put into the installer. */
	private Vector classes = new Vector();

	/**
	 * Uninstalls the product whose tree the class path holds as /product.xml, answering any
	 * question with its default.
	 */
	public static void main( String[] args ) throws ServiceException
	{
		((PureJavaProductServiceImpl)new GenericWizardServices().getService( "productService" )).uninstallProduct( "/product.xml" );
	}

	/**
	 * The classes, the framework's and those the product's build put, are taken from where this
	 * class was loaded from: the installer archive, or a class directory. The tree is written last,
	 * once the product's actions are installed.
	 */
	public void install( final ProductActionSupport support ) throws ProductException
	{
		try
		{
			ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( getArchiveFile() ) );
			try
			{
				ArchiveWriter writer = WizardBuilder.createFrameworkWriter( zip );
				writer.addLogListener( new LogListener()
				{
					public void eventLogged( Object source, String type, Object data )
					{
						if ( type.equals( "wrn" ) )
							support.logEvent( UninstallerArchive.this, type, data );
					}
				} );
				for ( int i = 0; i < classes.size(); i++ )
					writer.putClass( (String)classes.elementAt( i ) );
				writer.putDefinition( getProductTree(), ProductTree.class, "/product.xml" );
				writer.write();
			}
			finally
			{
				zip.close();
			}
		}
		catch ( IOException e )
		{
			throw new ProductException( e );
		}
		catch ( URISyntaxException e )
		{
			throw new ProductException( e );
		}
	}

	public void uninstall( ProductActionSupport support )
	{
		getArchiveFile().delete();
	}

	public Vector getClasses()
	{
		return classes;
	}

	public void setClasses( Vector classes )
	{
		this.classes = classes;
	}

	/**
	 * uninstall.jar in the product's install location.
	 */
	File getArchiveFile()
	{
		return new File( getProductTree().getInstallLocation( getProductTree().getRoot() ), "uninstall.jar" );
	}
}
