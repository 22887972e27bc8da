package com.installshield.product;

import java.util.EventObject;

/**
 * Tells the tree's listeners about an action.
 */
public class ProductActionEvent extends EventObject
{
	public ProductActionEvent( ProductAction action )
	{
		super( action );
	}
}
