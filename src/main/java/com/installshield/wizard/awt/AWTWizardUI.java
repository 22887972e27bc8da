package com.installshield.wizard.awt;

import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardUI;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The wizard in a window: a frame with the panel area and the Back, Next and Cancel buttons.
 * Questions are asked in dialogs. getFrame is the frame the wizard shows in, which an action may
 * replace for a while.
 */
public class AWTWizardUI extends WizardUI implements ActionListener
{
	private static final int WAITING = 2;

	private Frame window;
	private Frame frame;
	private Panel area = new InsetsPanel( 10, 10, 10, 10 );
	private NavigationController navigation = new NavigationController( this );
	private int step = WAITING;

	public AWTWizardUI( String title )
	{
		frame = window = new Frame( title );
		window.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
		area.setLayout( new BorderLayout() );
		window.add( area, BorderLayout.CENTER );
		window.add( navigation, BorderLayout.SOUTH );
		window.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				if ( navigation.cancel().isEnabled() )
					actionPerformed( new ActionEvent( window, ActionEvent.ACTION_PERFORMED, "cancel" ) );
			}
		} );
		window.setSize( 560, 380 );
		window.setLocationRelativeTo( null );
		window.setVisible( true );
	}

	public Frame getFrame()
	{
		return frame;
	}

	public void setFrame( Frame frame )
	{
		this.frame = frame;
	}

	public NavigationController getNavigationController()
	{
		return navigation;
	}

	private void show( Component view )
	{
		area.removeAll();
		area.add( view, BorderLayout.CENTER );
		window.validate();
		window.repaint();
	}

	/**
	 * Shows the panel's content and waits for Back, Next or a confirmed Cancel. Next is enabled
	 * unless the wizard is stopped.
	 */
	public synchronized int showPanel( Component content, boolean canGoBack ) throws InterruptedException
	{
		show( content );
		navigation.back().setEnabled( canGoBack );
		navigation.next().setEnabled( !isStopped() );
		navigation.cancel().setEnabled( true );
		for ( step = WAITING; step == WAITING; )
			wait();
		navigation.back().setEnabled( false );
		navigation.next().setEnabled( false );
		navigation.cancel().setEnabled( false );
		return step;
	}

	public void actionPerformed( ActionEvent e )
	{
		int pressed = e.getActionCommand().equals( "next" ) ? NEXT : e.getActionCommand().equals( "back" ) ? BACK : confirmCancel() ? CANCEL : WAITING;
		synchronized ( this )
		{
			step = pressed;
			notifyAll();
		}
	}

	/**
	 * The action's AWT renderer, whose view the window shows; the console's when the action has
	 * none. The renderer builds its view when first told whether it is cancelable.
	 */
	protected ProgressRenderer createProgressRenderer( WizardAction action )
	{
		ProgressRenderer renderer = action.getProgressRendererImpl( AWTProgressRenderer.class );
		if ( renderer == null )
			return super.createProgressRenderer( action );
		renderer.setCancelable( action.isCancelable() );
		show( ((AWTProgressRenderer)renderer).getComponent() );
		return renderer;
	}

	/**
	 * A modal dialog with a button for each choice; closing it gives the default choice.
	 */
	protected Object getUserInput( String title, String message, Object[] choices, Object defaultChoice )
	{
		final Dialog dialog = new Dialog( getFrame(), title, true );
		final Object[] answer = { defaultChoice };
		dialog.setFont( window.getFont() );
		Panel text = new InsetsPanel( 10, 10, 10, 10 );
		text.setLayout( new BorderLayout() );
		text.add( new FlowLabel( message ), BorderLayout.CENTER );
		dialog.add( text, BorderLayout.CENTER );
		Panel buttons = new Panel();
		for ( int i = 0; i < choices.length; i++ )
		{
			final Object choice = choices[i];
			Button button = new Button( choice.toString() );
			button.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					answer[0] = choice;
					dialog.dispose();
				}
			} );
			buttons.add( button );
		}
		dialog.add( buttons, BorderLayout.SOUTH );
		dialog.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				dialog.dispose();
			}
		} );
		dialog.pack();
		dialog.setLocationRelativeTo( window );
		dialog.setVisible( true );
		return answer[0];
	}
}
