package com.installshield.product.service.product;

import com.installshield.util.Progress;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;

import java.util.Hashtable;

/**
 * Installs the product tree stored at a URL and answers questions about its beans. A null bean id
 * names the tree's root.
 */
public interface ProductService
{
	/**
	 * Starts the install in the background; the key follows it.
	 */
	public OperationKey installProduct( String productURL ) throws ServiceException;

	public boolean isOperationEnded( OperationKey key ) throws ServiceException;

	public Progress getOperationProgress( OperationKey key ) throws ServiceException;

	public void cancelOperation( OperationKey key ) throws ServiceException;

	public void suspendOperation( OperationKey key ) throws ServiceException;

	public void resumeOperation( OperationKey key ) throws ServiceException;

	public Object getProductBeanProperty( String productURL, String beanId, String property ) throws ServiceException;

	public void setProductBeanProperty( String productURL, String beanId, String property, Object value ) throws ServiceException;

	public String[] getInstallCheckNames( String productURL ) throws ServiceException;

	/**
	 * Runs the named checks. The result maps "name.passed" to an Integer (2 for failed), and holds
	 * "summary.error.count", "summary.warning.count" and "summary.msg" in the given format.
	 */
	public Hashtable executeChecks( String productURL, String[] checkNames, String format ) throws ServiceException;

	public void overrideChecks( String productURL, String[] checkNames ) throws ServiceException;
}
