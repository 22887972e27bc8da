/*
 * Lays out a container's visible children in one column, top to bottom in their container order.
 * preferredLayoutSize sums their preferred heights and takes the widest preferred width, and the
 * minimum size is the same. layoutContainer makes two passes: the first sets each width and
 * collects the spare height, and the second shares that spare height among the vertical fills and
 * places each child.
 */
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Stacks the visible children from top to bottom as their ColumnConstraints say.
 */
public class ColumnLayout implements LayoutManager2
{
	/**
	 * Used for children added without ColumnConstraints; with every flag false, such a child keeps
	 * its preferred width, capped at the inner width, and sits at the left.
	 */
	private static final ColumnConstraints NONE = new ColumnConstraints();
	private Hashtable constraints = new Hashtable();

	public void addLayoutComponent( Component comp, Object c )
	{
		// Any other constraint object, null included, is not stored.
		if ( c instanceof ColumnConstraints )
			constraints.put( comp, c );
	}

	public void addLayoutComponent( String name, Component comp )
	{
	}

	public void removeLayoutComponent( Component comp )
	{
		constraints.remove( comp );
	}

	private ColumnConstraints getConstraints( Component comp )
	{
		return constraints.containsKey( comp ) ? (ColumnConstraints)constraints.get( comp ) : NONE;
	}

	public Dimension preferredLayoutSize( Container parent )
	{
		Insets insets = parent.getInsets();
		Dimension size = new Dimension( 0, 0 );
		for ( int i = 0; i < parent.getComponentCount(); i++ )
		{
			Component child = parent.getComponent( i );
			if ( child.isVisible() )
			{
				// Example: children of 100x20 and 150x30 inside insets of 5 on each side give 160
				// x 60.
				size.width = Math.max( size.width, child.getPreferredSize().width );
				size.height += child.getPreferredSize().height;
			}
		}
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}

	public Dimension minimumLayoutSize( Container parent )
	{
		return preferredLayoutSize( parent );
	}

	public Dimension maximumLayoutSize( Container parent )
	{
		return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
	}

	public float getLayoutAlignmentX( Container parent )
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY( Container parent )
	{
		return 0.5f;
	}

	public void invalidateLayout( Container parent )
	{
	}

	/**
	 * Each child gets its width first, so that a child whose height depends on its width (a
	 * FlowLabel) tells its height for that width.
	 */
	public void layoutContainer( Container parent )
	{
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		// This is the inner height. The first pass subtracts each visible child's preferred height
		// from it, so it goes negative when the children do not fit.
		int extra = parent.getHeight() - insets.top - insets.bottom;
		int fills = 0;
		for ( int i = 0; i < parent.getComponentCount(); i++ )
		{
			Component child = parent.getComponent( i );
			if ( child.isVisible() )
			{
				// Only the width changes here, and the current height is kept; a child that does
				// not fill is capped at the inner width.
				child.setSize( getConstraints( child ).horizontalFill ? width : Math.min( width, child.getPreferredSize().width ), child.getHeight() );
				extra -= child.getPreferredSize().height;
				fills += getConstraints( child ).verticalFill ? 1 : 0;
			}
		}
		int y = insets.top;
		for ( int i = 0; i < parent.getComponentCount(); i++ )
		{
			Component child = parent.getComponent( i );
			if ( child.isVisible() )
			{
				ColumnConstraints c = getConstraints( child );
				// Example: 90 spare pixels and 2 fills give each fill 45 more. The remainder of
				// the division, as in 91 / 2, stays empty at the bottom. A child can only be a
				// vertical fill if the first pass counted it, so fills is at least 1 here. With no
				// spare height, children keep their preferred heights and may run past the bottom.
				int height = child.getPreferredSize().height + ( ( c.verticalFill && ( extra > 0 ) ) ? extra / fills : 0 );
				// Centring uses the width set in the first pass: an inner width of 300 and a child
				// of 200 give x = left + 50.
				int x = insets.left + ( c.centered ? ( width - child.getWidth() ) / 2 : 0 );
				child.setBounds( x, y, child.getWidth(), height );
				// Each child starts where the one before it ended, and hidden children take no
				// space.
				y += height;
			}
		}
	}
}
