/*
 * Draws a grey frame and fills its inside from the left in dark blue, in proportion to the last
 * progress set. setProgress repaints the bar.
 */
package com.installshield.wizard.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A bar filled to the percentage of the work done.
 */
public class ISProgressBar extends Component
{
	private int progress = 0;

	public void setProgress( int progress )
	{
		this.progress = progress;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension( 300, 18 );
	}

	public void paint( Graphics g )
	{
		g.setColor( Color.gray );
		g.drawRect( 0, 0, getWidth() - 1, getHeight() - 1 );
		g.setColor( new Color( 0, 0, 160 ) );
		// Multiplying before dividing keeps the precision: an inner width of 300 at 25 percent
		// fills 75 pixels.
		g.fillRect( 1, 1, ( getWidth() - 2 ) * progress / 100, getHeight() - 2 );
	}
}
