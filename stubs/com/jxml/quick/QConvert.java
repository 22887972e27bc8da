// Stand-in for Quick, the XML binding library that com.installshield.qjml.QJML calls; no registry serves it.
package com.jxml.quick;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Stand-in for the SAX1 handler of Quick, the XML binding library that com.installshield.qjml.QJML
 * calls (no registry serves it; see Quick.java for the schema format). It builds the objects of a
 * document: each bean by its no-arg constructor, each property through its setter, and sets the
 * context doc's root at the end of the document. Errors are QPE with the line and column.
 */
public class QConvert extends HandlerBase
{
	private QContext qc;
	private Locator locator;
	private Stack open = new Stack();
	private Object root;

	/**
	 * One open element: a bean, a property of the bean below it, or a text item of a list.
	 */
	private static class Frame
	{
		Quick.Bean bean;
		Object obj;
		Quick.Prop prop;
		Class textType;
		StringBuffer text = new StringBuffer();
		Vector items = new Vector();
	}

public QConvert(QContext qc)
{
	this.qc = qc;
}

public void setDocumentLocator(Locator locator)
{
	this.locator = locator;
}

public void startElement(String name, AttributeList atts) throws SAXException
{
	Frame top = open.empty() ? null : (Frame)open.peek();
	Quick.Prop in = (top != null) ? top.prop : null;
	Frame frame = new Frame();
	int textTag = Arrays.asList(Quick.TEXT_TAGS).indexOf(name);

	if(top != null && top.bean != null)
		frame.prop = findProp(top.bean, name);
	else if(in != null && "list".equals(in.type) && textTag >= 0)
		frame.textType = Quick.TEXT_TYPES[textTag];
	else if(top == null ? name.equals(qc.schema.root) : in != null && in.type != null)
		frame.bean = (Quick.Bean)qc.schema.byTag.get(name);

	if(frame.bean == null && frame.prop == null && frame.textType == null)
		throw error("unexpected element <" + name + ">");

	if(frame.bean != null)
	{
		try
		{
			frame.obj = Class.forName(frame.bean.className).getDeclaredConstructor().newInstance();
		}
		catch(Exception e)
		{
			throw error("cannot make " + frame.bean.className + ": " + e);
		}

		for(int i = 0; i < frame.bean.props.size(); i++)
		{
			Quick.Prop prop = (Quick.Prop)frame.bean.props.elementAt(i);

			if(prop.attribute && atts.getValue(prop.name) != null)
				set(frame.obj, prop, atts.getValue(prop.name));
		}
	}

	open.push(frame);
}

public void characters(char[] ch, int start, int length)
{
	((Frame)open.peek()).text.append(ch, start, length);
}

/**
 * Hands the finished element's value to the element around it.
 */
public void endElement(String name) throws SAXException
{
	Frame frame = (Frame)open.pop();
	Frame top = open.empty() ? null : (Frame)open.peek();
	Object value = frame.obj;

	if(frame.textType != null)
		value = convert(frame.textType, frame.text.toString());

	if(frame.prop != null)
		set(top.obj, frame.prop, (frame.prop.type == null) ? frame.text.toString() : frame.items);
	else if(top == null)
		root = value;
	else
		top.items.addElement(value);
}

public void endDocument()
{
	qc.doc.root = root;
}

private Quick.Prop findProp(Quick.Bean bean, String name)
{
	for(int i = 0; i < bean.props.size(); i++)
	{
		Quick.Prop prop = (Quick.Prop)bean.props.elementAt(i);

		if(!prop.attribute && prop.name.equals(name))
			return prop;
	}

	return null;
}

/**
 * Sets text converted to the setter's type, the one bean of a "bean" property, or the items of a
 * "list" property as an array of the setter's component type or as a Vector.
 */
private void set(Object obj, Quick.Prop prop, Object value) throws SAXException
{
	try
	{
		PropertyDescriptor pd = new PropertyDescriptor(prop.name, obj.getClass());
		Class type = pd.getPropertyType();

		if(value instanceof String)
			value = convert(type, (String)value);
		else if("bean".equals(prop.type))
			value = ((Vector)value).isEmpty() ? null : ((Vector)value).firstElement();
		else if(type.isArray())
		{
			Vector items = (Vector)value;
			value = Array.newInstance(type.getComponentType(), items.size());

			for(int i = 0; i < items.size(); i++)
				Array.set(value, i, items.elementAt(i));
		}

		pd.getWriteMethod().invoke(obj, new Object[] { value });
	}
	catch(QPE pe)
	{
		throw pe;
	}
	catch(Exception e)
	{
		throw error(obj.getClass().getName() + "." + prop.name + ": " + e);
	}
}

private Object convert(Class type, String text) throws QPE
{
	try
	{
		if(type == int.class || type == Integer.class)
			return Integer.valueOf(text.trim());
		if(type == long.class || type == Long.class)
			return Long.valueOf(text.trim());
	}
	catch(NumberFormatException e)
	{
		throw error("not a number: " + text);
	}

	if(type == boolean.class || type == Boolean.class)
		return Boolean.valueOf(text.trim());

	return text;
}

private QPE error(String message)
{
	if(locator == null)
		return new QPE(message, -1, -1);

	return new QPE(message, locator.getLineNumber(), locator.getColumnNumber());
}
}
