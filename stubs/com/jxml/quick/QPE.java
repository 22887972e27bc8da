// Stand-in for Quick, the XML binding library that com.installshield.qjml.QJML calls; no registry serves it.
package com.jxml.quick;

import org.xml.sax.SAXParseException;

/**
 * Stand-in for the parse error of Quick, the XML binding library that com.installshield.qjml.QJML
 * calls (no registry serves it; see Quick.java). It carries the line and column (-1 when writing),
 * and names them in its message.
 */
public class QPE extends SAXParseException
{
public QPE(String message, int line, int column)
{
	super(message + (line >= 0 ? " (line " + line + ", column " + column + ")" : ""), null, null, line, column);
}
}
