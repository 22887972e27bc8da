package com.installshield.wizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Panel;

/**
 * A page of the wizard. The wizard calls initialize once; each time it reaches the panel,
 * queryEnter says whether to show it, then the panel is shown (in a window, its content pane, made
 * by createUI once; on the console, consoleInteraction). On Next queryExit says whether it may be
 * left, and execute runs.
 */
public class WizardPanel extends WizardBean
{
	private Panel contentPane = new Panel( new BorderLayout() );

	protected void initialize()
	{
	}

	protected void createUI( WizardBeanEvent event )
	{
	}

	public boolean queryEnter( WizardBeanEvent event )
	{
		return true;
	}

	public boolean queryExit( WizardBeanEvent event )
	{
		return true;
	}

	public void consoleInteraction( WizardBeanEvent event )
	{
	}

	/**
	 * True when the panel was entered with the wizard stopped, so that the user cannot go on from
	 * it.
	 */
	protected boolean entered( WizardBeanEvent event )
	{
		return event.getUserInterface().isStopped();
	}

	public Container getContentPane()
	{
		return contentPane;
	}
}
