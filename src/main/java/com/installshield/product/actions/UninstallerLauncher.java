package com.installshield.product.actions;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The file that starts the uninstaller, next to its archive: a shell script, or on Windows a
 * batch file, that runs the archive's main with the resolved Java. Without a file name there is
 * none.
 */
public class UninstallerLauncher extends ProductAction
{
	private String installedFileName;

	public String getInstalledFileName()
	{
		return installedFileName;
	}

	public void setInstalledFileName( String installedFileName )
	{
		this.installedFileName = installedFileName;
	}

	public void install( ProductActionSupport support ) throws ProductException
	{
		if ( installedFileName == null )
			return;
		ProductTree tree = getProductTree();
		String command = "\"" + tree.getUninstallerJVMResolution().getJavaCommand() + "\" -cp \""
			+ tree.getUninstallerArchive().getArchiveFile() + "\" " + UninstallerArchive.class.getName();
		try
		{
			Writer out = new FileWriter( getLauncherFile() );
			try
			{
				out.write( ( File.separatorChar == '\\' ) ? "@" + command + " %*\r\n" : "#!/bin/sh\nexec " + command + " \"$@\"\n" );
			}
			finally
			{
				out.close();
			}
		}
		catch ( IOException e )
		{
			throw new ProductException( e );
		}
		getLauncherFile().setExecutable( true );
	}

	public void uninstall( ProductActionSupport support )
	{
		if ( installedFileName != null )
			getLauncherFile().delete();
	}

	private File getLauncherFile()
	{
		return new File( getProductTree().getUninstallerArchive().getArchiveFile().getParentFile(), installedFileName );
	}
}
