package com.installshield.wizard.service;

/**
 * A service could not do what was asked; the cause tells why.
 */
public class ServiceException extends Exception
{
	public ServiceException( Throwable cause )
	{
		super( cause );
	}
}
