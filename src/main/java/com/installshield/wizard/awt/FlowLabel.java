/*
 * Draws a text broken into lines. getLines wraps at the current width and font, and it runs again
 * on each getPreferredSize and paint. So the preferred height follows whatever width was set
 * beforehand, and the drawn lines match that measurement.
 */
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A label whose text wraps at its width, or at 400 pixels before it has one.
 */
public class FlowLabel extends Component
{
	private String text;

	public FlowLabel( String text )
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setText( String text )
	{
		this.text = text;
		revalidate();
		repaint();
	}

	private FontMetrics getMetrics()
	{
		// When the component has no font yet, the text is measured in plain 12-point Dialog.
		return getFontMetrics( ( getFont() != null ) ? getFont() : new Font( "Dialog", Font.PLAIN, 12 ) );
	}

	/**
	 * The lines of the text: its own line breaks, and breaks between words where a line would be
	 * wider than the label.
	 */
	private Vector getLines()
	{
		FontMetrics metrics = getMetrics();
		int width = ( getWidth() > 0 ) ? getWidth() : 400;
		Vector lines = new Vector();
		// StringTokenizer yields no empty tokens, so blank lines between paragraphs disappear, and
		// runs of spaces inside a line shrink to one.
		StringTokenizer paragraphs = new StringTokenizer( text, "\n" );
		while ( paragraphs.hasMoreTokens() )
		{
			String line = "";
			StringTokenizer words = new StringTokenizer( paragraphs.nextToken(), " " );
			while ( words.hasMoreTokens() )
			{
				String word = words.nextToken();
				// A word always goes onto an empty line, so a word wider than the label gets a
				// line of its own. Example: if "aaa bbb" measures 120 in a width of 100, then
				// "aaa" is closed and "bbb" starts the next line.
				if ( ( line.length() > 0 ) && ( metrics.stringWidth( line + " " + word ) > width ) )
				{
					lines.addElement( line );
					line = word;
				}
				else
					line = ( line.length() > 0 ) ? line + " " + word : word;
			}
			lines.addElement( line );
		}
		return lines;
	}

	public Dimension getPreferredSize()
	{
		FontMetrics metrics = getMetrics();
		Vector lines = getLines();
		int width = 0;
		for ( int i = 0; i < lines.size(); i++ )
			width = Math.max( width, metrics.stringWidth( (String)lines.elementAt( i ) ) );
		// Height is the line count times the font height, counting at least one line; 3 lines at
		// 15 pixels give 45.
		return new Dimension( width, Math.max( 1, lines.size() ) * metrics.getHeight() );
	}

	public void paint( Graphics g )
	{
		FontMetrics metrics = getMetrics();
		Vector lines = getLines();
		g.setFont( metrics.getFont() );
		g.setColor( getForeground() );
		for ( int i = 0; i < lines.size(); i++ )
			g.drawString( (String)lines.elementAt( i ), 0, metrics.getAscent() + i * metrics.getHeight() );
	}
}
