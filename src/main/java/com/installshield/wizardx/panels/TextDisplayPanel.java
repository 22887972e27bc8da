package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.FlowLabel;

import java.awt.BorderLayout;

/**
 * A panel showing a text, which may be HTML; the window shows it without its tags.
 */
public class TextDisplayPanel extends ExtendedWizardPanel
{
	private String text = "";
	private FlowLabel label = null;

	public String getText()
	{
		return text;
	}

	public void setText( String text )
	{
		this.text = text;
		if ( label != null )
			label.setText( text.replaceAll( "<[^>]*>", "" ) );
	}

	protected void createUI( WizardBeanEvent event )
	{
		super.createUI( event );
		label = new FlowLabel( text.replaceAll( "<[^>]*>", "" ) );
		getContentPane().add( label, BorderLayout.CENTER );
	}
}
