package com.installshield.product;

/**
 * A product bean could not be built, installed or uninstalled.
 */
public class ProductException extends Exception
{
	public ProductException( int code, String msg )
	{
		super( "(" + code + ") " + msg );
	}

	public ProductException( Throwable cause )
	{
		super( cause );
	}
}
