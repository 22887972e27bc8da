/*
 * Expands '$' references in text: resolve splits the string into plain text and FunctionTokens,
 * then joins each token's value. A name followed by arguments calls a method registered by that
 * name; a bare name reads a system property.
 */
package com.installshield.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

public class StringResolver
{
	/**
	 * Keyed by getName(), so a second method with the same name replaces the first.
	 */
	private Hashtable methods = new Hashtable();

public StringResolver() {}

public void addMethod(StringResolverMethod m)
{
	methods.put(m.getName(), m);
}

public StringResolverMethod getMethod(String name)
{
	return (StringResolverMethod)methods.get(name);
}
/**
 * Prints "D!ERROR missing method name!(install)", because '(' right after '$' leaves no name.
 */
public static void main(String[] args)
{
	StringResolver resolver = new StringResolver();
	System.out.println(resolver.resolve("D$(install)"));
}

String mergeTokens(Vector tokens)
{
	StringBuffer result = new StringBuffer();

	for(int i = 0; i < tokens.size(); i++)
	{
		StringResolutionToken token = (StringResolutionToken)tokens.elementAt(i);
		result.append(token.getValue());
	}

	return result.toString();
}

private Vector parseString(String str)
{
	StringReader reader = new StringReader(str);
	StreamTokenizer tok = new StreamTokenizer(reader);
	StringResolver.setNormal(tok);
	Vector tokens = new Vector();
	
	try
	{
		while(true)
		{
			int token = tok.nextToken();

			if(token == StreamTokenizer.TT_EOF)
				break;
			else
			if(token == StreamTokenizer.TT_WORD)
				tokens.addElement(new PlainTextToken(tok.sval));
			else
			if(token == '$')
				tokens.addElement(new FunctionToken(this, tok));
			else
				tokens.addElement(new PlainTextToken(String.valueOf((char)token)));
		}
	}
	catch(IOException ioE)
	{
		// should never happen
		throw new Error();
	}

	return tokens;
}

public void removeMethod(StringResolverMethod m)
{
	methods.remove(m.getName());
}

/**
 * Null input gives null.
 */
public String resolve(String str)
{
	String result = null;

	if(str != null)
	{
		Vector tokens = parseString(str);
		result = mergeTokens(tokens);
	}
	
	return result;
}
/**
 * Every character is word text except $, (, ) and comma, so spaces stay inside words.
 */
static void setNormal(StreamTokenizer tok)
{
	tok.resetSyntax();
	tok.wordChars(0,255);	
	tok.ordinaryChar('$');
	tok.ordinaryChar('(');
	tok.ordinaryChar(')');
	tok.ordinaryChar(',');
}
static void setWhitespaceReader(StreamTokenizer tok)
{
	tok.whitespaceChars(0,32);
}
}
