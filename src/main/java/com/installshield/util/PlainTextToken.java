package com.installshield.util;

/**
 * Text that resolves to itself.
 */
class PlainTextToken extends StringResolutionToken
{
	private String text;

PlainTextToken(String text)
{
	this.text = text;
}
String getValue()
{
	return text;
}
}
