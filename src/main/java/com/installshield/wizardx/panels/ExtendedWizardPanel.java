/*
 * Stores an unresolved description and resolves it each time it is shown: in a wrapping label at
 * the top of the window, or as text on the console. With no description set, neither method does
 * anything, and subclasses add their own content after calling createUI.
 */
package com.installshield.wizardx.panels;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.FlowLabel;

import java.awt.BorderLayout;

/**
 * A panel with a description above its content, resolved when it is shown.
 */
public class ExtendedWizardPanel extends WizardPanel
{
	private String description = null;

	public void setDescription( String description )
	{
		this.description = description;
	}

	protected void createUI( WizardBeanEvent event )
	{
		if ( description != null )
			getContentPane().add( new FlowLabel( resolveString( description ) ), BorderLayout.NORTH );
	}

	public void consoleInteraction( WizardBeanEvent event )
	{
		if ( description != null )
			TTYDisplay.showText( resolveString( description ) );
	}
}
