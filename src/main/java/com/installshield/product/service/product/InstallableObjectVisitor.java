/*
 * Subclasses supply a start value, an action's own result and a way to combine two results.
 * visitProductBean and visitSoftwareObject call each other, recursing through the tree's children.
 * The source, registry and log are only handed down, and the support object reaches actions alone.
 */
package com.installshield.product.service.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;

import java.util.Enumeration;

/**
 * Folds a product tree depth-first: an action gives its own result, and any other bean starts
 * from the default result and adds the results of its children.
 */
abstract class InstallableObjectVisitor {

	abstract Object getDefaultResult();

	/**
	 * The action's whole result; its children are never visited.
	 */
	abstract Object getResultForProductAction(ProductAction action,
		ProductActionSupport support) throws ServiceException;

	/**
	 * Called once per child in enumeration order.
	 */
	abstract Object processNewResult(Object total, Object newResult);

	Object visitProductBean(ProductBean bean,
		ProductTreeSource source,
		ProductActionSupport act,
		RegistryService registry,
		Log log) throws ServiceException {

		// Checked first, so an action is never descended into.
		if (bean instanceof ProductAction)
			return getResultForProductAction((ProductAction)bean, act);
		return visitSoftwareObject(bean, source, act, registry, log);
	}

	Object visitSoftwareObject(ProductBean bean,
		ProductTreeSource source,
		ProductActionSupport act,
		RegistryService registry,
		Log log) throws ServiceException {

		Object total = getDefaultResult();
		// Two action children giving a and b yield processNewResult(processNewResult(default, a),
		// b).
		for (Enumeration e = bean.getProductTree().children(bean); e.hasMoreElements(); )
			total = processNewResult(total, visitProductBean((ProductBean)e.nextElement(), source, act, registry, log));
		return total;
	}
}
