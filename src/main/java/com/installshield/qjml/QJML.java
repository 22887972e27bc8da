/*
 * Converts Java objects to and from XML with the Quick library, using one QJML schema per class.
 * The schema URL for a type comes from setClassSchema, or else from a classpath resource named
 * after the class. It is parsed once with a single lazily created SAX parser and cached per class.
 * express and write produce XML, read rebuilds objects from XML, and clone chains the two through
 * one shared in-memory buffer.
 */
package com.installshield.qjml;

import com.jxml.quick.QContext;
import com.jxml.quick.QConvert;
import com.jxml.quick.QDoc;
import com.jxml.quick.QPE;
import com.jxml.quick.Quick;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserFactory;

public class QJML
{
	/**
	 * Read only when the shared parser is first created, so setting it afterwards does not change
	 * an existing parser.
	 */
	private static String parserClass = null;
	/**
	 * Single parser for all callers; the code that parses synchronizes on it so that only one
	 * document is parsed at a time.
	 */
	private static Parser parser = null;

	/**
	 * Explicit schema URL per Class; an entry here takes priority over the resource naming
	 * convention.
	 */
	private static Hashtable schemaURLs = new Hashtable();
	/**
	 * Parsed schema per Class, filled on first use by getSchemaDoc and never cleared.
	 */
	private static Hashtable schemaDocs = new Hashtable();
	private static CloneOutputStream bytesOut = new CloneOutputStream(1024 * 10);

public QJML() {}

/**
 * Copies obj by writing it as XML into the shared buffer, then parsing those bytes back with a
 * QConvert handler in a fresh context for the same schema; the root of the resulting document is
 * the copy.
 */
public static Object clone(Object obj, Class type) throws IOException, QJMLException
{
	Object clonedObject = null;

	try
	{
		synchronized(bytesOut)
		{
			// Drops output left by an earlier clone, so the parse sees only this object's XML.
			bytesOut.reset();

			PrintWriter out = new PrintWriter(bytesOut);

			write(obj, type, out);

			QDoc schemaDoc = getSchemaDoc(type);
			QContext qc = Quick.createContext(schemaDoc);
			QConvert qconverter = new QConvert(qc);

			synchronized(parser)
			{
				Parser localParser = getParser();
				localParser.setDocumentHandler(qconverter);

				InputSource inputSrc = new InputSource(bytesOut.createInputStream());
				localParser.parse(inputSrc);

				clonedObject = Quick.getRoot(qc.doc);
			}
		}
	}
	catch(SAXException se)
	{
		if(System.getProperty("is.debug") != null)
			se.printStackTrace();

		throw new QJMLException(3000, se.getMessage());
	}

	return clonedObject;
}

/**
 * Builds a Quick document from obj and expresses it as text under the schema context for type; a
 * Quick error maps to code 3002 and any other SAX error to 3000.
 */
public static String express(Object obj, Class type) throws IOException, QJMLException
{
	String xml = null;
	QDoc schemaDoc = null;

	try
	{
		schemaDoc = getSchemaDoc(type);

		QContext qc = Quick.createContext(schemaDoc);
		QDoc doc = Quick.createDoc(obj);
		
		xml = Quick.express(doc, qc);
	}
	catch(QPE pe)
	{
		if(System.getProperty("is.debug") != null)
		{
			System.err.println("line/col: " + pe.getLineNumber() + "/" + pe.getColumnNumber());
			pe.printStackTrace();
		}

		throw new QJMLException(3002, pe.getMessage());
	}
	catch(SAXException saxE)
	{
		if(System.getProperty("is.debug") != null)
			saxE.printStackTrace();

		throw new QJMLException(3000, saxE.getMessage());
	}

	return xml;
}

/**
 * For class a.b.Foo with no explicit mapping, the lookup is /a/b/Foo.qjml, where the leading slash
 * starts at the classpath root rather than the class's package; the result is null if nothing is
 * found.
 */
public static String getClassSchema(Class schemaType)
{
	String schema = null;

	// check for previous set of 'schema URL' for a specific class.
	schema = (String)schemaURLs.get(schemaType);

	if(schema == null)
	{
		// otherwise use default convention - looks for "ClassWithFullPackage.qjml"
		String defaultSchemaURL = "/" + schemaType.getName().replace('.', '/') + ".qjml";
	
		try
		{
			URL url = schemaType.getResource(defaultSchemaURL);
			
			if(url != null)
				schema = url.toExternalForm();		
		}
		catch(Exception e)
		{
			// A failed lookup counts as a missing schema.
			if(System.getProperty("is.debug") != null)
				e.printStackTrace();
		}
	}

	return schema;
}

/**
 * The class used is parserClass if set, otherwise the org.xml.sax.parser property with
 * XMLReaderAdapter as the fallback; any creation failure becomes code 3001.
 */
private static synchronized Parser getParser() throws QJMLException
{
	try
	{
		if(parser == null)
		{
			if(parserClass != null)
				parser = ParserFactory.makeParser(parserClass);
			else
				parser = ParserFactory.makeParser(System.getProperty("org.xml.sax.parser", "org.xml.sax.helpers.XMLReaderAdapter"));
		}
		
		return parser;
	}
	catch(Exception e)
	{
		throw new QJMLException(3001);
	}
}

	/**
	 * @return the parserClass
	 */
	public static String getParserClass() {
		return parserClass;
	}

public static QDoc getSchemaDoc(Class type) throws QJMLException, IOException, SAXException
{
	QDoc schemaDoc = null;
	
	schemaDoc = (QDoc)schemaDocs.get(type);

	if(schemaDoc == null)
	{
		Parser localParser = getParser();
		String schemaURL = getClassSchema(type);

		// No URL at all gives code 1002.
		if(schemaURL == null) throw new QJMLException(1002, type);
		else synchronized(localParser) { schemaDoc = Quick.parseSchema(localParser, schemaURL); }
		
		schemaDocs.put(type, schemaDoc);	
	}
	
	return schemaDoc;
}

/**
 * Any failure is only printed; the process exits with -1 only when the argument count is wrong.
 */
public static void main(String[] args)
{
	if(args.length != 3)
	{
		System.err.println("use: QJML <factory class> <QJML type> <output file>");
		System.exit(-1);
	}
	
	try
	{
		write(Class.forName(args[0]).newInstance(), Class.forName(args[1]), args[2]);
	}
	catch(Throwable t)
	{
		System.err.println("The following error occurred: " + t);
		
		if(System.getProperty("is.debug") != null)
			t.printStackTrace();
	}
}

public static Object read(InputStream in, Class type) throws IOException, QJMLException
{
	return read(new InputSource(in), type);
}

/**
 * Closes the stream it opened, even when parsing fails.
 */
public static Object read(URL url, Class type) throws IOException, QJMLException
{
	InputStream in = url.openStream();
	try
	{
		return read(new InputSource(in), type);
	}
	finally
	{
		in.close();
	}
}

public static Object read(InputSource src, Class type) throws IOException, QJMLException
{
	QDoc doc = null, schemaDoc = null;
	QContext qc;
	Object obj = null;

	try
	{
		schemaDoc = getSchemaDoc(type);

		qc = Quick.createContext(schemaDoc);
		// The parser is shared, so it parses one document at a time, as in clone.
		synchronized(parser)
		{
			doc = Quick.parse(getParser(), qc, src);
		}
		
		obj = Quick.getRoot(doc);
	}
	catch(QPE pe)
	{
		if(System.getProperty("is.debug") != null)
		{
			System.err.println("line/col: " + pe.getLineNumber() + "/" + pe.getColumnNumber());
			pe.printStackTrace();
		}

		throw new QJMLException(3002, pe.getMessage());
	}
	catch(SAXException saxE)
	{
		if(System.getProperty("is.debug") != null)
			saxE.printStackTrace();

		throw new QJMLException(3000, saxE.getMessage());		
	}

	return obj;
}
/**
 * A null schema brings back the naming convention, but a schema already cached in schemaDocs for
 * the class stays in use.
 */
public static void setClassSchema(Class toClass, String schema)
{
	if(schema != null)
		schemaURLs.put(toClass, schema);
	else
		schemaURLs.remove(toClass);
}

	/**
	 * @param parserClass the parserClass to set
	 */
	public static void setParserClass(String parserClass) {
		QJML.parserClass = parserClass;
	}

/**
 * Flushes but leaves the writer open.
 */
public static void write(Object obj, Class type, PrintWriter out) throws IOException, QJMLException
{
	out.write(express(obj, type));
	out.flush();
}
public static void write(Object obj, Class type, String file) throws IOException, QJMLException
{
	String xml = express(obj, type);
	FileOutputStream out = new FileOutputStream(file);
	try
	{
		// getBytes encodes with the platform default charset.
		out.write(xml.getBytes());
	}
	finally
	{
		out.close();
	}
}
}
