package com.installshield.product.actions;

import com.installshield.product.ProductAction;

/**
 * The file that starts the uninstaller. Without a file name there is none.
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
}
