// Stand-in for Quick, the XML binding library that com.installshield.qjml.QJML calls; no registry serves it.
package com.jxml.quick;

/**
 * Stand-in for the context class of Quick, the XML binding library that
 * com.installshield.qjml.QJML calls (no registry serves it; see Quick.java). It holds the schema
 * and the document being built; QConvert sets the document's root at the end of a parse.
 */
public class QContext
{
	public QDoc doc = new QDoc(null);
	Quick.Schema schema;

QContext(Quick.Schema schema)
{
	this.schema = schema;
}
}
