package com.installshield.wizard;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The user interface a wizard runs in. This one is the console: questions are asked on standard
 * input and progress is printed. AWTWizardUI shows the wizard in a window.
 */
public class WizardUI
{
	public static final int BACK = -1;
	public static final int CANCEL = 0;
	public static final int NEXT = 1;
	protected static final String WIZARD_RESOURCES = "com.installshield.wizard.i18n.WizardResources";

	private boolean stopped = false;
	private BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );

	/**
	 * A stopped wizard does not let the user go on from the panel shown.
	 */
	public void setStopped( boolean stopped )
	{
		this.stopped = stopped;
	}

	protected boolean isStopped()
	{
		return stopped;
	}

	/**
	 * Prints the choices numbered and reads the user's: a number, a choice's text, or an empty line
	 * for the default choice, whose number is shown in brackets. The wizard ends when the input
	 * does.
	 */
	protected Object getUserInput( String title, String message, Object[] choices, Object defaultChoice )
	{
		System.out.println( title );
		System.out.println( message );
		int dflt = 0;
		for ( int i = 0; i < choices.length; i++ )
		{
			System.out.println( "  " + ( i + 1 ) + ". " + choices[i] );
			if ( choices[i].equals( defaultChoice ) )
				dflt = i + 1;
		}
		try
		{
			for ( String line = ""; line != null; )
			{
				System.out.print( "[" + dflt + "] " );
				System.out.flush();
				line = in.readLine();
				if ( ( line != null ) && ( line.trim().length() == 0 ) )
					return defaultChoice;
				for ( int i = 0; ( line != null ) && ( i < choices.length ); i++ )
					if ( line.trim().equals( String.valueOf( i + 1 ) ) || line.trim().equalsIgnoreCase( choices[i].toString() ) )
						return choices[i];
			}
		}
		catch ( IOException e )
		{
			System.err.println( e );
		}
		System.exit( 1 );
		return defaultChoice;
	}

	protected boolean confirmCancel()
	{
		String yes = LocalizedStringResolver.resolve( WIZARD_RESOURCES, "yes" );
		String no = LocalizedStringResolver.resolve( WIZARD_RESOURCES, "no" );
		return getUserInput( LocalizedStringResolver.resolve( WIZARD_RESOURCES, "cancel" ), LocalizedStringResolver.resolve( WIZARD_RESOURCES, "cancelQuestion" ),
			new Object[] { yes, no }, no ).equals( yes );
	}

	/**
	 * Prints the action's progress text each time it changes.
	 */
	protected ProgressRenderer createProgressRenderer( WizardAction action )
	{
		return new ProgressRenderer()
		{
			private String shown = "";

			public void setCancelable( boolean cancelable )
			{
			}

			public void startProgress()
			{
			}

			public void updateProgress( Progress progress )
			{
				if ( !progress.toString().equals( shown ) )
					System.out.println( shown = progress.toString() );
			}

			public void endProgress()
			{
			}
		};
	}
}
