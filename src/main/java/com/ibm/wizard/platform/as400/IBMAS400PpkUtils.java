package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.IFSFile;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Helpers shared by the AS/400 product actions.
 */
public class IBMAS400PpkUtils {

	/** The classes the actions need at install and uninstall time, besides their own. */
	private static final String[] DEPENDENT_CLASSES = {
		"com.ibm.wizard.platform.as400.as400ObjectCoordinator",
		"com.ibm.wizard.platform.as400.IBMAS400PpkUtils",
		"com.ibm.wizard.platform.as400.remoteCapable",
		"com.ibm.as400.access.AS400",
		"com.ibm.as400.access.AS400Message",
		"com.ibm.as400.access.AS400SecurityException",
		"com.ibm.as400.access.CommandCall",
		"com.ibm.as400.access.IFSFile",
		"com.ibm.as400.access.IFSFileInputStream",
		"com.ibm.as400.access.IFSFileOutputStream",
		"com.ibm.as400.access.ServerStartupException",
		"com.ibm.as400.access.Trace" };

	/**
	 * True unless the system property as400.remote is false, which says that the installer runs
	 * on the AS/400 itself and reaches its files as local files.
	 */
	public static boolean isInstallRemote() {
		return !"false".equals(System.getProperty("as400.remote"));
	}

	/**
	 * The absolute IFS path of an installer-side path: made absolute, with forward slashes and
	 * without a drive letter, so "C:\QIBM\App" gives "/QIBM/App".
	 */
	public static String normalizePathToAS400(String path) {
		String ifsPath = new File(path).getAbsolutePath().replace('\\', '/');
		return ifsPath.matches("[A-Za-z]:/.*") ? ifsPath.substring(2) : ifsPath;
	}

	/**
	 * Puts the dependent classes, each with its nested classes, into the installer.
	 */
	public static void addDependentClasses(ProductBuilderSupport support) throws ProductException {
		try {
			for (int i = 0; i < DEPENDENT_CLASSES.length; i++) {
				support.putClass(DEPENDENT_CLASSES[i]);
				Class[] nested = Class.forName(DEPENDENT_CLASSES[i], false, IBMAS400PpkUtils.class.getClassLoader()).getDeclaredClasses();
				for (int j = 0; j < nested.length; j++)
					support.putClass(nested[j].getName());
			}
		} catch (IOException e) {
			throw new ProductException(e);
		} catch (ClassNotFoundException e) {
			throw new ProductException(e);
		}
	}

	/**
	 * A stream file of a new name in the folder the coordinator keeps on the AS/400.
	 */
	public static IFSFile createIFSTempFile() throws IOException {
		IFSFile file;
		do
			file = new IFSFile(as400ObjectCoordinator.getAS400Object(), "/tmp/InstallShield/" + UUID.randomUUID());
		while (file.exists());
		return file;
	}
}
