package com.installshield.wizard;

import com.installshield.qjml.QJML;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.OperationRejectedException;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.service.GenericWizardServices;
import com.installshield.wizard.service.WizardServices;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * The installer: run with the installer archive on the class path, it reads the wizard definition
 * /wizard.xml (its title and its beans in order) and runs the beans, in a window or, with
 * -console, on the console. Questions go to the user; the product and file services are those of
 * GenericWizardServices.
 */
public class Wizard
{
	private String title = "";
	private WizardBean[] beans = new WizardBean[0];
	private WizardServices services;
	private WizardUI ui;
	private boolean canceled = false;

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public WizardBean[] getBeans()
	{
		return beans;
	}

	public void setBeans( WizardBean[] beans )
	{
		this.beans = beans;
	}

	public WizardServices getServices()
	{
		return services;
	}

	public WizardUI getUI()
	{
		return ui;
	}

	/**
	 * A resource the build put into the installer under this key.
	 */
	public URL getResource( String key ) throws IOException
	{
		URL url = getClass().getResource( "/" + key );
		if ( url == null )
			throw new FileNotFoundException( key );
		return url;
	}

	public static void main( String[] args ) throws Exception
	{
		System.exit( run( args ) ? 0 : 1 );
	}

	/**
	 * Runs the wizard the installer holds; false when the user canceled it.
	 */
	static boolean run( String[] args ) throws Exception
	{
		Wizard wizard = (Wizard)QJML.read( Wizard.class.getResource( "/wizard.xml" ), Wizard.class );
		return wizard.runBeans( ( ( args.length > 0 ) && args[0].equals( "-console" ) ) ? new WizardUI() : new AWTWizardUI( wizard.getTitle() ) );
	}

	/**
	 * Each bean is initialized, then run in order. A panel the user leaves with Back goes to the
	 * panel before it; a panel whose queryEnter is false is passed by in the direction of travel.
	 */
	private boolean runBeans( WizardUI ui ) throws InterruptedException
	{
		this.ui = ui;
		services = new GenericWizardServices()
		{
			public Object getUserInput( String title, String message, Object[] choices, Object defaultChoice )
			{
				return Wizard.this.ui.getUserInput( title, message, choices, defaultChoice );
			}

			public void displayUserMessage( String title, String message, int type )
			{
				Object ok = LocalizedStringResolver.resolve( WizardUI.WIZARD_RESOURCES, "ok" );
				Wizard.this.ui.getUserInput( title, message, new Object[] { ok }, ok );
			}
		};
		for ( int i = 0; i < beans.length; i++ )
		{
			beans[i].wizard = this;
			beans[i].initializeWizardBean( new WizardBeanEvent( ui ) );
			if ( beans[i] instanceof WizardPanel )
			{
				((WizardPanel)beans[i]).initialize();
				if ( ui instanceof AWTWizardUI )
					((WizardPanel)beans[i]).createUI( new WizardBeanEvent( ui ) );
			}
		}
		int step = WizardUI.NEXT;
		for ( int i = 0; i < beans.length; i += step )
		{
			WizardBeanEvent event = new WizardBeanEvent( ui );
			if ( beans[i] instanceof WizardAction )
			{
				runAction( (WizardAction)beans[i], event );
				step = WizardUI.NEXT;
				if ( canceled )
					return false;
				continue;
			}
			WizardPanel panel = (WizardPanel)beans[i];
			boolean canGoBack = ( i > 0 ) && ( beans[i - 1] instanceof WizardPanel );
			ui.setStopped( false );
			if ( !panel.queryEnter( event ) )
			{
				if ( !canGoBack )
					step = WizardUI.NEXT;
				continue;
			}
			do
			{
				if ( ui instanceof AWTWizardUI )
					step = ((AWTWizardUI)ui).showPanel( panel.getContentPane(), canGoBack );
				else
					panel.consoleInteraction( event );
			}
			while ( ( step == WizardUI.NEXT ) && !panel.queryExit( event ) );
			if ( step == WizardUI.CANCEL )
				return false;
			if ( step == WizardUI.NEXT )
				panel.execute( event );
		}
		return true;
	}

	/**
	 * The renderer is made before the action runs, since the action may use what the renderer
	 * made. It is updated from the action's state until execute ends.
	 */
	private void runAction( final WizardAction action, final WizardBeanEvent event ) throws InterruptedException
	{
		ProgressRenderer renderer = ui.createProgressRenderer( action );
		if ( renderer instanceof AbstractCancelableProgressRenderer )
			((AbstractCancelableProgressRenderer)renderer).addCancelListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					cancel( action );
				}
			} );
		renderer.startProgress();
		Thread worker = new Thread()
		{
			public void run()
			{
				action.execute( event );
			}
		};
		worker.start();
		while ( worker.isAlive() )
		{
			renderer.updateProgress( action.getState() );
			worker.join( 100 );
		}
		renderer.updateProgress( action.getState() );
		renderer.endProgress();
	}

	/**
	 * The action is suspended while the user confirms; once canceled, the wizard ends after it.
	 */
	private void cancel( WizardAction action )
	{
		try
		{
			action.suspend();
			boolean confirmed = ui.confirmCancel();
			action.resume();
			if ( confirmed )
			{
				action.cancel();
				canceled = true;
			}
		}
		catch ( OperationRejectedException e )
		{
		}
	}
}
