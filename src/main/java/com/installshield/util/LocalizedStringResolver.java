package com.installshield.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads text from a resource bundle for the default locale. As the resolver method "L",
 * "$L(bundle, key, arg...)" gives the same text with the arguments filled in.
 */
public class LocalizedStringResolver implements StringResolverMethod
{
public static String resolve(String bundle, String key)
{
	return ResourceBundle.getBundle(bundle).getString(key);
}
public static String resolve(String bundle, String key, String[] args)
{
	return MessageFormat.format(resolve(bundle, key), (Object[])args);
}
public String getName()
{
	return "L";
}
public String invoke(String[] args)
{
	if(args.length <= 2)
		return resolve(args[0], args[1]);

	String[] rest = new String[args.length - 2];
	System.arraycopy(args, 2, rest, 0, rest.length);
	return resolve(args[0], args[1], rest);
}
}
