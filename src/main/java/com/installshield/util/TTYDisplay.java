package com.installshield.util;

/**
 * The console of a console wizard.
 */
public class TTYDisplay
{
/**
 * Prints the text without its HTML tags.
 */
public static void showText(String text)
{
	System.out.println(text.replaceAll("<[^>]*>", ""));
}
/**
 * Ends the console wizard.
 */
public void exit()
{
	System.exit(0);
}
}
