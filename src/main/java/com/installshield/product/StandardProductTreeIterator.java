package com.installshield.product;

/**
 * Walks a product tree from the root, each bean before its children. begin() and end() are both
 * null: getNext(begin()) gives the root, and end() follows the last bean.
 */
public class StandardProductTreeIterator
{
	private ProductTree tree;

	public StandardProductTreeIterator( ProductTree tree )
	{
		this.tree = tree;
	}

	public ProductBean begin()
	{
		return null;
	}

	public ProductBean end()
	{
		return null;
	}

	public ProductBean getNext( ProductBean bean )
	{
		if ( bean == null )
			return tree.getRoot();

		// the first child, else the next sibling of the bean or of its nearest ancestor that has one
		ProductBean next = tree.getFirstChild( bean );
		while ( ( next == null ) && ( bean != null ) )
		{
			next = tree.getNextSibling( bean );
			bean = tree.getParent( bean );
		}
		return next;
	}
}
