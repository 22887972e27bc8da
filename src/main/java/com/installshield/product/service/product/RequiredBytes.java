/*
 * Estimates the bytes a product bean needs to install by filling the hooks of the
 * InstallableObjectVisitor base. Each product action reports its own RequiredBytesTable, and
 * non-null partial tables are added into one running table. An empty table serves as the default
 * result. When the visited bean is exactly a Product, the sizes of the uninstaller's archive, JVM
 * resolution and launcher are added on top.
 */
package com.installshield.product.service.product;

import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;

public class RequiredBytes extends InstallableObjectVisitor {
	
    Object getDefaultResult() {
    	return new RequiredBytesTable();
	}
	
	public RequiredBytesTable getEstimatedRequiredBytes(ProductBean bean,
		ProductTree statusTree,
		ProductTreeSource source,
		RegistryService registry,
	    Log log) throws ServiceException {

		// No action support is passed for the starting bean. The cast relies on the default and
		// accumulated results of this visitor all being RequiredBytesTable instances.
		return (RequiredBytesTable)visitProductBean(bean, source, null, registry, log);    
    }
    
    boolean getResolveProductReferences() {
    	return true;
    }
    
    Object getResultForProductAction(ProductAction action,
		ProductActionSupport support) throws ServiceException {
		
		try {
			return action.getRequiredBytes();
		}catch (ProductException e) {
			// ProductException is wrapped so that the failure surfaces through the visitor's
			// ServiceException signature.
			throw new ServiceException(e);
		}
    }
    
    private RequiredBytesTable getUninstallerSize(ProductTree tree) throws ProductException {
		UninstallerArchive arch = tree.getUninstallerArchive();
		UninstallerJVMResolution res = tree.getUninstallerJVMResolution();
		UninstallerLauncher launch = tree.getUninstallerLauncher();
				
		RequiredBytesTable table = new RequiredBytesTable();
		
		// The archive bytes are always counted. JVM resolution and launcher bytes are counted as a
		// pair, only when resolution is active and the launcher is active with an installed file
		// name, so either both or neither are added.
		table.addBytes(arch.getRequiredBytes());
		
		if (res.isActive()) {
			if (launch.isActive() &&
				launch.getInstalledFileName() != null) {
				
				table.addBytes(res.getRequiredBytes());
				table.addBytes(launch.getRequiredBytes());
			}
		}
		
		return table;
    }
    
    Object processNewResult(Object total,
    	Object newResult) {
    
	    	RequiredBytesTable table = (RequiredBytesTable)total;
	    	// A null partial result adds nothing, and the total table is changed in place and
	    	// returned.
	    	if (newResult != null) {
	    		table.addBytes((RequiredBytesTable)newResult);
	    	}	
	    	return table;
	}
	
	boolean reVisit(ProductBean bean, ProductActionSupport act) {
		return false;
	}
	
	/**
	 * For a Product bean the required bytes of the uninstaller are
	 * added explicitly to the visited result.
	 */
	Object visitSoftwareObject(ProductBean bean,
		ProductTreeSource source,
		ProductActionSupport act,
		RegistryService service,
		Log log) throws ServiceException {
		
		Object obj = super.visitSoftwareObject(bean, source, act, service, log);
		
		// This is an exact class match, so subclasses of Product get no uninstaller bytes.
		if (bean.getClass() == Product.class) {
			try {
				// A ProductException from the tree lookups is logged as an error plus a warning.
				// The visited result is then returned without uninstaller bytes instead of failing
				// the whole estimate. Here obj is assumed to be a RequiredBytesTable.
				RequiredBytesTable table = getUninstallerSize(bean.getProductTree());
				((RequiredBytesTable)obj).addBytes(table);
			}catch (ProductException e) {
				log.logEvent(this, "err", e);
				log.logEvent(this, "wrn", "unable to include required bytes for uninstaller");
			}
		}
		
		return obj;
	}
}
