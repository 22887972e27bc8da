package com.installshield.qjml;

/**
 * A QJML failure. Codes: 1002 = no schema for the class, 3000 = SAX error, 3001 = the parser
 * cannot be made, 3002 = parse or express error with its line and column. The message names the
 * code and the argument.
 */
public class QJMLException extends Exception
{
public QJMLException(int code)
{
	this(code, null);
}

public QJMLException(int code, Object arg)
{
	super("QJML error " + code + (arg != null ? ": " + arg : ""));
}
}
