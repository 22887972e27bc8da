package com.installshield.wizard.awt;

import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel with empty margins around its children.
 */
public class InsetsPanel extends Panel
{
	private Insets insets;

	public InsetsPanel( int top, int left, int bottom, int right )
	{
		insets = new Insets( top, left, bottom, right );
	}

	public Insets getInsets()
	{
		return insets;
	}
}
