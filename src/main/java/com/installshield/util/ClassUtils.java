package com.installshield.util;

public class ClassUtils
{
/**
 * The class name without its package: the object's own name when it is a Class, else its class's.
 */
public static String createObjectDisplayName(Object o)
{
	String name = (o instanceof Class ? (Class)o : o.getClass()).getName();
	return name.substring(name.lastIndexOf('.') + 1);
}
}
