package com.installshield.util;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node holding a user object. The first and last child and the siblings are null at the
 * ends.
 */
public class GenericTreeNode extends DefaultMutableTreeNode
{
public void addChild(GenericTreeNode child)
{
	add(child);
}
public void insertChild(GenericTreeNode child, int index)
{
	insert(child, index);
}
public void removeChild(GenericTreeNode child)
{
	remove(child);
}
public GenericTreeNode getFirstChild()
{
	return getChildCount() > 0 ? (GenericTreeNode)super.getFirstChild() : null;
}
public GenericTreeNode getLastChild()
{
	return getChildCount() > 0 ? (GenericTreeNode)super.getLastChild() : null;
}
public GenericTreeNode getNextSibling()
{
	return (GenericTreeNode)super.getNextSibling();
}
public GenericTreeNode getPreviousSibling()
{
	return (GenericTreeNode)super.getPreviousSibling();
}
}
