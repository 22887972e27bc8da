package com.installshield.wizard;

import com.installshield.archive.ArchiveWriter;
import com.installshield.product.ProductTree;
import com.installshield.product.ProductWriter;
import com.installshield.qjml.QJML;
import com.installshield.util.LogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.zip.ZipOutputStream;

/**
 * The installer builder. It reads a product definition (a product tree, as /product.xml holds it)
 * and a wizard definition (a Wizard, as /wizard.xml holds it), and writes the installer archive, a
 * zip to run the installer from: the classes of the framework, the product as ProductWriter builds
 * it (/product.xml and the resources its beans put), and the wizard, each of its beans built into
 * the archive, as /wizard.xml. It prints the errors and warnings it is told of, and fails when
 * there was an error.
 */
public class WizardBuilder implements LogListener
{
	private int errors = 0;

	public static void main( String[] args ) throws Exception
	{
		if ( args.length != 3 )
		{
			System.err.println( "use: WizardBuilder <product definition> <wizard definition> <installer archive>" );
			System.exit( -1 );
		}
		ProductTree tree = (ProductTree)QJML.read( new File( args[0] ).toURI().toURL(), ProductTree.class );
		Wizard wizard = (Wizard)QJML.read( new File( args[1] ).toURI().toURL(), Wizard.class );
		WizardBuilder builder = new WizardBuilder();
		ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( args[2] ) );
		try
		{
			ArchiveWriter writer = createFrameworkWriter( zip );
			writer.addLogListener( builder );
			WizardBuilderSupport support = new WizardBuilderSupport( writer, tree.getSelectedLocales() );
			support.fireBuildEvent( WizardBuilderSupport.BUILD_STARTED );
			new ProductWriter( tree, "/product.xml", null ).build( support );
			for ( int i = 0; i < wizard.getBeans().length; i++ )
			{
				support.putClass( wizard.getBeans()[i].getClass().getName() );
				wizard.getBeans()[i].build( support );
			}
			support.putDefinition( wizard, Wizard.class, "/wizard.xml" );
			support.fireBuildEvent( WizardBuilderSupport.BUILD_FINISHED );
			support.fireBuildEvent( WizardBuilderSupport.WRITE_STARTING );
			writer.write();
			support.fireBuildEvent( WizardBuilderSupport.WRITE_FINISHED );
		}
		finally
		{
			zip.close();
		}
		if ( builder.errors > 0 )
			throw new IOException( builder.errors + " errors while building " + args[2] );
	}

	/**
	 * A writer of an archive that the framework runs from, with the framework's classes put: the
	 * packages com.installshield and com.jxml.quick, read from where this class was loaded from.
	 */
	public static ArchiveWriter createFrameworkWriter( ZipOutputStream zip ) throws IOException, URISyntaxException
	{
		ArchiveWriter writer = ArchiveWriter.createZipArchiveWriter(
			new File( WizardBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath(), zip, "" );
		writer.putPackage( "com.installshield", true );
		writer.putPackage( "com.jxml.quick" );
		return writer;
	}

	public void eventLogged( Object source, String type, Object data )
	{
		if ( type.equals( "err" ) || type.equals( "wrn" ) )
			System.err.println( type + ": " + data );
		if ( type.equals( "err" ) )
			errors++;
	}
}
