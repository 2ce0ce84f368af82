/*
 * Node of a binary condition tree whose subject is either a leaf term or an operator name. The
 * parent link is fixed at construction, and the children are attached afterwards through the
 * setters.
 */
package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.basic.Logger;

public class ConditionTreeNode
{

	private Object subject;

	private ConditionTreeNode rNode;

	private ConditionTreeNode lNode;

	private ConditionTreeNode parent;

	public ConditionTreeNode(ConditionTreeNode aParent, Object aSubject)
	{
		parent = aParent;
		subject = aSubject;
		Logger.debug("Created TreeNode under " + aParent, this);
	}

	public boolean isLeaf()
	{
		// A node with only one child is not a leaf.
		return rNode == null && lNode == null ? true : false;
	}

	public Object getSubject()
	{
		return subject;
	}

	public ConditionTreeNode getLeftNode()
	{
		return lNode;
	}

	public ConditionTreeNode getRightNode()
	{
		return rNode;
	}

	public ConditionTreeNode getParent()
	{
		return parent;
	}

	public void setLeftNode(ConditionTreeNode aNode)
	{
		lNode = aNode;
	}

	public void setRightNode(ConditionTreeNode aNode)
	{
		rNode = aNode;
	}

	@Override
	public String toString()
	{
		return "TreeNode (" + subject + ")";
	}
}
