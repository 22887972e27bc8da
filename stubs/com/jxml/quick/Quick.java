// Stand-in for Quick, the XML binding library that com.installshield.qjml.QJML calls; no registry serves it.
package com.jxml.quick;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stand-in for Quick, the XML binding library that com.installshield.qjml.QJML calls; no registry
 * serves it. It reads a reduced .qjml schema, writes objects as XML by it and reads them back.
 *
 * Schema format. One file describes every class a document may hold:
 *
 *   <qjml root="order">                             the bean of the document element
 *     <bean tag="order">
 *       <targetClass>com.a.Order</targetClass>
 *       <attribute property="id"/>                  <order id="..">
 *       <element property="note"/>                  <note>text</note>
 *       <element property="customer" type="bean"/>  <customer><person ..>..</person></customer>
 *       <element property="lines" type="list"/>     <lines><line ..>..</line><int>3</int></lines>
 *     </bean>
 *   </qjml>
 *
 * Properties are JavaBean properties (getter and setter); text is converted to the setter's type
 * (String, int, long, boolean or their wrappers). A "bean" property holds one object of any class
 * the schema describes, as that class's element. A "list" property is an array or a Vector; each
 * item is a described bean, or a String, Integer, Long or Boolean as <String>, <int>, <long> or
 * <boolean>. Null values are left out.
 */
public class Quick
{
	static final String[] TEXT_TAGS = { "String", "int", "long", "boolean" };
	static final Class[] TEXT_TYPES = { String.class, Integer.class, Long.class, Boolean.class };

	/**
	 * A parsed schema: the root tag and the beans by tag and by class name.
	 */
	static class Schema
	{
		String root;
		Hashtable byTag = new Hashtable();
		Hashtable byClass = new Hashtable();
	}

	/**
	 * One <bean>: its tag, class and properties.
	 */
	static class Bean
	{
		String tag;
		String className;
		Vector props = new Vector();
	}

	/**
	 * One <attribute> or <element>; type is null (text), "bean" or "list".
	 */
	static class Prop
	{
		String name;
		String type;
		boolean attribute;
	}

public static QContext createContext(QDoc schema)
{
	return new QContext((Schema)schema.root);
}

public static QDoc createDoc(Object root)
{
	return new QDoc(root);
}

public static Object getRoot(QDoc doc)
{
	return doc.root;
}

/**
 * Reads the schema at url with parser. Elements the format does not name are skipped.
 */
public static QDoc parseSchema(Parser parser, String url) throws SAXException, IOException
{
	final Schema schema = new Schema();

	parser.setDocumentHandler(new HandlerBase()
	{
		Bean bean;
		StringBuffer text;

		public void startElement(String name, AttributeList atts)
		{
			if(name.equals("qjml"))
				schema.root = atts.getValue("root");
			else if(name.equals("bean"))
			{
				bean = new Bean();
				bean.tag = atts.getValue("tag");
				schema.byTag.put(bean.tag, bean);
			}
			else if(name.equals("targetClass"))
				text = new StringBuffer();
			else if(name.equals("attribute") || name.equals("element"))
			{
				Prop prop = new Prop();
				prop.name = atts.getValue("property");
				prop.type = atts.getValue("type");
				prop.attribute = name.equals("attribute");
				bean.props.addElement(prop);
			}
		}

		public void characters(char[] ch, int start, int length)
		{
			if(text != null)
				text.append(ch, start, length);
		}

		public void endElement(String name)
		{
			if(name.equals("targetClass"))
			{
				bean.className = text.toString().trim();
				schema.byClass.put(bean.className, bean);
				text = null;
			}
		}
	});
	parser.parse(url);

	return new QDoc(schema);
}

/**
 * Writes the doc's root as XML. A class the schema does not describe, or a root that is not the
 * schema's root bean, raises QPE.
 */
public static String express(QDoc doc, QContext qc) throws SAXException
{
	StringBuffer out = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

	if(!beanOf(qc, doc.root).tag.equals(qc.schema.root))
		throw new QPE(doc.root.getClass().getName() + " is not the root <" + qc.schema.root + ">", -1, -1);

	writeBean(out, qc, doc.root, "");

	return out.toString();
}

/**
 * Reads src into the objects the schema describes. Parser errors become QPE with their line.
 */
public static QDoc parse(Parser parser, QContext qc, InputSource src) throws SAXException, IOException
{
	QConvert convert = new QConvert(qc);

	parser.setDocumentHandler(convert);
	// Its fatalError throws, so bad XML is reported once, as QPE, not also printed.
	parser.setErrorHandler(convert);

	try
	{
		parser.parse(src);
	}
	catch(QPE pe)
	{
		throw pe;
	}
	catch(SAXParseException spe)
	{
		throw new QPE(spe.getMessage(), spe.getLineNumber(), spe.getColumnNumber());
	}

	return qc.doc;
}

static Bean beanOf(QContext qc, Object obj) throws QPE
{
	Bean bean = (Bean)qc.schema.byClass.get(obj.getClass().getName());

	if(bean == null)
		throw new QPE("the schema does not describe " + obj.getClass().getName(), -1, -1);

	return bean;
}

private static void writeBean(StringBuffer out, QContext qc, Object obj, String indent) throws QPE
{
	Bean bean = beanOf(qc, obj);

	out.append(indent).append('<').append(bean.tag);

	for(int i = 0; i < bean.props.size(); i++)
	{
		Prop prop = (Prop)bean.props.elementAt(i);
		Object value = prop.attribute ? get(obj, prop) : null;

		if(value != null)
			out.append(' ').append(prop.name).append("=\"").append(escape(value)).append('"');
	}

	out.append(">\n");

	for(int i = 0; i < bean.props.size(); i++)
	{
		Prop prop = (Prop)bean.props.elementAt(i);
		Object value = prop.attribute ? null : get(obj, prop);

		if(value == null)
			continue;

		out.append(indent).append("\t<").append(prop.name).append('>');

		if(prop.type == null)
			out.append(escape(value));
		else
		{
			Object[] items = { value };

			if(value instanceof Collection)
				items = ((Collection)value).toArray();
			else if(value.getClass().isArray())
			{
				items = new Object[Array.getLength(value)];

				for(int j = 0; j < items.length; j++)
					items[j] = Array.get(value, j);
			}

			out.append('\n');

			for(int j = 0; j < items.length; j++)
				writeItem(out, qc, items[j], indent + "\t\t");

			out.append(indent).append('\t');
		}

		out.append("</").append(prop.name).append(">\n");
	}

	out.append(indent).append("</").append(bean.tag).append(">\n");
}

/**
 * Writes a String, Integer, Long or Boolean as its text element, anything else as a bean.
 */
private static void writeItem(StringBuffer out, QContext qc, Object item, String indent) throws QPE
{
	for(int i = 0; item != null && i < TEXT_TYPES.length; i++)
	{
		if(TEXT_TYPES[i].isInstance(item))
		{
			out.append(indent).append('<').append(TEXT_TAGS[i]).append('>').append(escape(item));
			out.append("</").append(TEXT_TAGS[i]).append(">\n");
			return;
		}
	}

	if(item != null)
		writeBean(out, qc, item, indent);
}

private static Object get(Object obj, Prop prop) throws QPE
{
	try
	{
		return new PropertyDescriptor(prop.name, obj.getClass()).getReadMethod().invoke(obj);
	}
	catch(Exception e)
	{
		throw new QPE(obj.getClass().getName() + "." + prop.name + ": " + e, -1, -1);
	}
}

/**
 * Keeps the output ASCII, so that it reads back the same in any ASCII-based charset: markup
 * characters, controls and all non-ASCII characters become character references.
 */
private static String escape(Object value)
{
	String s = value.toString();
	StringBuffer out = new StringBuffer();

	for(int i = 0, c; i < s.length(); i += Character.charCount(c))
	{
		c = s.codePointAt(i);

		if(c < 32 || c > 126 || "&<>\"".indexOf(c) >= 0)
			out.append("&#").append(c).append(';');
		else
			out.append((char)c);
	}

	return out.toString();
}
}
