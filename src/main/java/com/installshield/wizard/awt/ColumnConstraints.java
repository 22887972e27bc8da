package com.installshield.wizard.awt;

/**
 * How ColumnLayout places a child: a vertical fill takes a share of the height left over and the
 * whole width, a horizontal fill the whole width at its preferred height, a centered child its
 * preferred size in the middle. A child without constraints keeps its preferred size at the left.
 */
public class ColumnConstraints
{
	boolean verticalFill = false;
	boolean horizontalFill = false;
	boolean centered = false;

	public static ColumnConstraints createVerticalFill()
	{
		ColumnConstraints c = createHorizontalFill();
		c.verticalFill = true;
		return c;
	}

	public static ColumnConstraints createHorizontalFill()
	{
		ColumnConstraints c = new ColumnConstraints();
		c.horizontalFill = true;
		return c;
	}

	public static ColumnConstraints createCenterAlign()
	{
		ColumnConstraints c = new ColumnConstraints();
		c.centered = true;
		return c;
	}
}
