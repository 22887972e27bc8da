/*
 * Builds a right-aligned row of three buttons. Each button's label comes from WizardResources, and
 * its action command doubles as the resource key. All three report to the single listener passed
 * in, start disabled, and are exposed so the owner can enable them.
 */
package com.installshield.wizard.awt;

import com.installshield.util.LocalizedStringResolver;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionListener;

/**
 * The wizard window's Back, Next and Cancel buttons. Their action commands are "back", "next" and
 * "cancel".
 */
public class NavigationController extends Panel
{
	/**
	 * These initializers run after the superclass constructor and before the constructor body, so
	 * its loop finds all three buttons already built.
	 */
	private Button back = createButton( "back" );
	private Button next = createButton( "next" );
	private Button cancel = createButton( "cancel" );

	NavigationController( ActionListener listener )
	{
		super( new FlowLayout( FlowLayout.RIGHT ) );
		Button[] buttons = { back, next, cancel };
		for ( int i = 0; i < buttons.length; i++ )
		{
			buttons[i].addActionListener( listener );
			// Each button stays disabled until the owner enables it through an accessor.
			buttons[i].setEnabled( false );
			add( buttons[i] );
		}
	}

	private static Button createButton( String command )
	{
		Button button = new Button( LocalizedStringResolver.resolve( "com.installshield.wizard.i18n.WizardResources", command ) );
		button.setActionCommand( command );
		return button;
	}

	Button back()
	{
		return back;
	}

	public Button next()
	{
		return next;
	}

	Button cancel()
	{
		return cancel;
	}
}
