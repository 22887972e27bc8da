package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Empty components that keep space between others.
 */
public class Spacing
{
	public static Component createVerticalSpacing( int height )
	{
		Component spacing = new Component()
		{
		};
		spacing.setPreferredSize( new Dimension( 0, height ) );
		return spacing;
	}
}
