/*
 * A ListResourceBundle that maps message keys to English strings, held in one static array of key
 * and text pairs. LocalizedStringResolver looks texts up by this class's name, as
 * PureJavaProductServiceImpl does for the disk space and uninstaller status messages. Placeholders
 * are numbered by argument position.
 */
package com.installshield.product.i18n;

import java.util.ListResourceBundle;

/**
 * English text of the product beans, panels and actions. {0} is filled in by MessageFormat.
 */
public class ProductResources extends ListResourceBundle
{
	/**
	 * Each row is a key and its text. The diskspace texts take three arguments in the order
	 * executeChecks passes them: needed bytes, usable bytes and the path checked.
	 */
	static final Object[][] contents = {
		{ "DestinationPanel.description", "Please choose the directory where {0} will be installed." },
		{ "DestinationPanel.createTheDirectory", "Create the directory" },
		{ "DestinationPanel.directoryNotExist", "The directory does not exist. Do you want to create it?" },
		{ "notWritable", "The directory {0} cannot be written to. Please choose another directory." },
		{ "UninstallAction.operationSuspended", "Suspended" },
		{ "PureJavaProductServiceImpl.Installer.createUninstaller", "Creating the uninstaller" },
		{ "PureJavaProductServiceImpl.diskspace.passed", "Disk space: {0} bytes are needed and {1} bytes are free in {2}." },
		{ "PureJavaProductServiceImpl.diskspace.failed", "Not enough disk space: {0} bytes are needed but only {1} bytes are free in {2}." },
		{ "ProductCheckPanel.defaultStopMessage", "The product cannot be installed because some install checks failed." },
		{ "ProductCheckPanel.defaultOverrideMessage", "Some install checks failed. Do you want to install anyway?" },
		{ "Files.illegalReplaceOption", "Illegal replace option: {0}" },
		{ "Files.illegalRemoveOption", "Illegal remove option: {0}" },
		{ "Files.couldNotCreateDir", "Could not create the directory {0}" },
		{ "Files.replaceExistingFile", "Replace file" },
		{ "Files.fileNewer", "The file {0} is newer than the one being installed. Do you want to replace it?" },
		{ "Files.replaceFileExisting", "The file {0} exists. Do you want to replace it?" },
		{ "Files.removeExistingFile", "Remove file" },
		{ "Files.fileExisting", "The file {0} exists. Do you want to remove it?" },
		{ "Files.fileModified", "The file {0} was modified after it was installed. Do you want to remove it?" } };

/**
 * ListResourceBundle reads this to build its lookup from key to text.
 */
public Object[][] getContents()
{
	// The static array itself is returned, not a copy.
	return contents;
}
}
