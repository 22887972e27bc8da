/*
 * Parses and evaluates one '$' reference for StringResolver, starting just after the '$'. The
 * constructor reads a name and an optional parenthesized argument list. It records one outcome: an
 * escape, an error, a variable (a system property) or a method call. getValue turns that outcome
 * into text, and '$' references inside arguments become nested FunctionTokens.
 */
package com.installshield.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

class FunctionToken extends StringResolutionToken
{
	private StringResolver resolver;
	private String name;
	private String[] arguments = new String[0];
	private String errorMsg = null;
	private boolean escaped = false;
	private boolean variable = true;

FunctionToken(StringResolver resolve, StreamTokenizer tokens)
{
	resolver = resolve;

	try
	{
		//
		// get name
		//
		StringResolver.setWhitespaceReader(tokens);
	
		int token = tokens.nextToken();
		StringResolver.setNormal(tokens);

		if(token == StreamTokenizer.TT_EOF)
		{
			errorMsg = "!ERROR missing method name!";
			return;
		}
		else
		if(token == '(')
		{
			errorMsg = "!ERROR missing method name!";
			// The '(' is pushed back, so "$(x)" yields the error text followed by "(x)".
			tokens.pushBack();
			return;
		}
		else name = (tokens.sval != null) ? tokens.sval : String.valueOf((char)token);
		
		// A name that does not start a Java identifier keeps the '$' as literal text; "$$" gives "$".
		if(name.equals("$") || name.length() > 0 && !Character.isJavaIdentifierStart(name.charAt(0)))
		{
			escaped = true;
			return;
		}

		name = name.trim();

		//
		// read whitespace
		//
		while((token = tokens.nextToken()) == StreamTokenizer.TT_WORD && tokens.sval.trim().length() == 0); // ignore whitespace

		tokens.pushBack();

		Vector args = new Vector();		

		//
		// get optional arg list
		//
		if(token != StreamTokenizer.TT_EOF)
		{
			token = tokens.nextToken();

			if(token != StreamTokenizer.TT_EOF && token == '(')
			{
				variable = false;

				Vector argTokens = new Vector();

				// "$f(a,$g,b)" gives three arguments, the middle one being g's value; "()" still
				// gives one empty-string argument.
				while(token != StreamTokenizer.TT_EOF && (token = tokens.nextToken()) != ')')
				{
					if(token == StreamTokenizer.TT_EOF)
					{
						errorMsg = "(!ERROR unexpected EOF!)";
						return;
					}
					else
					if(token == '$')
						argTokens.addElement(new FunctionToken(resolver, tokens));
					else
					if(token == ',')
					{
						// merge tokens
						String arg = resolver.mergeTokens(argTokens);
						args.addElement(arg);
						argTokens.removeAllElements();
					}
					else
						argTokens.addElement(new PlainTextToken(tokens.sval.trim()));
				}

				// merge tokens
				String arg = resolver.mergeTokens(argTokens);
				args.addElement(arg);
	
				arguments = new String[args.size()];
				args.copyInto(arguments);
			}
			else tokens.pushBack();
		}
	}
	catch(IOException ioE)
	{
		// should never happen
		throw new Error();
	}
}
/**
 * A method's result goes back through resolver.resolve, so '$' references in it are expanded too.
 */
String getValue()
{
	String value;

	if(escaped)
	{
		if(name.equals("$")) value = "$";
		else value = "$" + name;
	}
	else
	if(errorMsg != null)
		value = errorMsg;
	else
	{
		if(variable)
		{
			value = System.getProperty(name);
			
			if(value == null)
				value = "";
		}
		else
		{
			StringResolverMethod m = resolver.getMethod(name);
	
			if(m != null)
				value = resolver.resolve(m.invoke(arguments));
			else
				value = "(!ERROR invalid method: \"" + name + "\"!)";
		}
	}

	return value;
}
}
