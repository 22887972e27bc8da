package com.installshield.wizard.service;

import com.installshield.util.Log;

/**
 * What the wizard offers its beans: named services, shared values, prompts and the log.
 */
public interface WizardServices extends Log
{
	public Object getService( String name ) throws ServiceException;

	public Object getValue( String name );

	public void setValue( String name, Object value );

	/**
	 * Asks the user to pick one of the choices and returns it.
	 */
	public Object getUserInput( String title, String message, Object[] choices, Object defaultChoice ) throws ServiceException;

	public void displayUserMessage( String title, String message, int type ) throws ServiceException;
}
