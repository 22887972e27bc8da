package com.installshield.util;

import java.io.File;

public class FileUtils
{
/**
 * Gives both '/' and '\' as the platform's separator.
 */
public static String normalizeFileName(String name)
{
	return name.replace('/', File.separatorChar).replace('\\', File.separatorChar);
}
public static boolean isAbsolute(String name)
{
	return new File(name).isAbsolute();
}
/**
 * Joins a directory and a relative name with the platform's separator.
 */
public static String createFileName(String dir, String rel)
{
	return new File(dir, rel).getPath();
}
}
