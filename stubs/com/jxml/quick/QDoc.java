// Stand-in for Quick, the XML binding library that com.installshield.qjml.QJML calls; no registry serves it.
package com.jxml.quick;

/**
 * Stand-in for the document class of Quick, the XML binding library that
 * com.installshield.qjml.QJML calls (no registry serves it; see Quick.java). It holds the root
 * object: a bean tree, or the parsed schema.
 */
public class QDoc
{
	Object root;

QDoc(Object root)
{
	this.root = root;
}
}
