package com.installshield.wizard;

/**
 * What the wizard hands a bean at each step: the user interface it runs in.
 */
public class WizardBeanEvent
{
	private WizardUI ui;

	WizardBeanEvent( WizardUI ui )
	{
		this.ui = ui;
	}

	public WizardUI getUserInterface()
	{
		return ui;
	}
}
