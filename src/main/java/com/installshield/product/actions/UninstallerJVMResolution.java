package com.installshield.product.actions;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;

import java.io.File;

/**
 * Finds the Java runtime that starts the uninstaller: the one the install runs with, or before
 * the install "java" on the path.
 */
public class UninstallerJVMResolution extends ProductAction
{
	private String javaCommand = "java";

	public void install( ProductActionSupport support )
	{
		javaCommand = new File( System.getProperty( "java.home" ), "bin" + File.separator + "java" ).getPath();
	}

	public String getJavaCommand()
	{
		return javaCommand;
	}
}
