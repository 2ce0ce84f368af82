package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.importer.TransformerServicesModeler;

/**
 * Binary tree of a condition. Inner nodes hold the operator names OP_AND or OP_OR as strings;
 * leaves hold ConditionTerm objects.
 */
public class ConditionTree
{

	public static final String XML_OP_AND = "OP_AND";

	public static final String XML_OP_OR = "OP_OR";

	private ConditionTreeNode root;

	public ConditionTree(ConditionTreeNode aRoot)
	{
		root = aRoot;
	}

	public ConditionTreeNode getRootNode()
	{
		return root;
	}

	/**
	 * returns the number of terms in the tree
	 *
	 * @return the number of term
	 */
	public int getSize()
	{
		return getSize(root);
	}

	/**
	 * returns the number of subterms of aNode
	 *
	 * @param aNode
	 *        the tree node to calculate the size for
	 * @return the size of subterms under aNode
	 */
	private int getSize(ConditionTreeNode aNode)
	{
		if (aNode == null)
		{
			return 0;
		}

		// Counts every node, operators and terms alike: one OP_AND over two terms gives 3.
		return getSize(aNode.getLeftNode()) + 1 + getSize(aNode.getRightNode());
	}

	/**
	 * prints a textual tree structure of the tree
	 *
	 * @return the printed tree text
	 */
	public String printStructure()
	{
		return "ConditionTree: " + printStructure(root, 0);
	}

	/**
	 * prints a tree structure of the given node
	 *
	 * @param aNode
	 *        the node to print
	 * @param indent
	 *        number of indents to use
	 * @return the printed tree
	 */
	private String printStructure(ConditionTreeNode aNode, int indent)
	{
		if (aNode == null)
		{
			// An absent child prints a newline, which puts each node on its own line.
			return "\n";
		}

		String theReturn = "";

		theReturn += printStructure(aNode.getLeftNode(), indent + 1);

		// Uses <=, so the root is already indented by one step of four spaces and depth n by n+1
		// steps.
		for (int i = 0; i <= indent; i++)
		{
			theReturn += "    ";
		}

		theReturn += aNode.toString();

		theReturn += printStructure(aNode.getRightNode(), indent + 1);

		return theReturn;
	}

	/**
	 * Return the tree as string representation
	 */
	private String toString(ConditionTreeNode aNode)
	{
		if (aNode == null)
		{
			return "";
		}

		return "(" + toString(aNode.getLeftNode()) + " " + aNode.getSubject() + " "
				+ toString(aNode.getRightNode()) + ")";
	}

	/**
	 * Return the tree as string representation
	 */
	@Override
	public String toString()
	{
		return "ConditionTree: " + toString(root);
	}

	/**
	 * checks, if this tree is fulfilled within the given objectcontext
	 *
	 * @param aContext
	 *        the context to check
	 * @return true, if the condition is fulfilled and false otherwise.
	 */
	public boolean isFullfilled(ObjectContext aContext)
	{
		Logger.debug("Conditioncheck for " + this, this);
		return checkCondition(root, aContext);
	}

	/**
	 * checks recursively the given node
	 *
	 * @param aNode
	 *        the node to check
	 * @param aContext
	 *        the context to work in
	 *
	 * @return true, if the node is fullfilled, and false otherwise
	 */
	private boolean checkCondition(ConditionTreeNode aNode, ObjectContext aContext)
	{
		// A leaf is recognised by the type of its subject, not by isLeaf.
		if (aNode.getSubject() instanceof ConditionTerm)
		{
			return ((ConditionTerm) aNode.getSubject()).isFullfilled(aContext);
		}
		
		if (aNode.getSubject().equals(XML_OP_AND))
		{
			// Short-circuits, so the right subtree, and its context lookups, are evaluated only
			// when the left side does not decide the result.
			return checkCondition(aNode.getLeftNode(), aContext) && checkCondition(aNode.getRightNode(), aContext);
		}
		
		if (aNode.getSubject().equals(XML_OP_OR))
		{
			return checkCondition(aNode.getLeftNode(), aContext) || checkCondition(aNode.getRightNode(), aContext);
		}
		
		// subject not found => return false by default
		return false;
	}

	/**
	 * recursively generates a tree structure out of the condition dialect
	 *
	 * @param aConditionString
	 *        the condition in dialect
	 * @return the resulting tree
	 */
	public static ConditionTree buildConditionTree(String aConditionString) throws IllegalArgumentException
	{
		// The whole string is normalised once; the recursion starts at the root with no parent.
		ConditionTree theTree = new ConditionTree(recurseConditionString(trim(aConditionString), null));
		Logger.debug(theTree.printStructure(), SimpleEngine.class);
		return theTree;
	}

	/**
	 * Recursion to split a condition to subconditions until the terminal ones
	 * are reached
	 *
	 * @param aConditionString
	 *        the condition string to split
	 * @throws IllegalArgumentException
	 *         in case of invalid condition string
	 */
	protected static ConditionTreeNode recurseConditionString(String aConditionString, ConditionTreeNode aParent)
			throws IllegalArgumentException
	{
		// A string not starting with "(" is parsed as a single term; anything else must be two
		// parenthesised parts joined by an operator.
		if (!aConditionString.startsWith("("))
		{
			return extractCondition(aConditionString, aParent);
		}
		return splitConditions(aConditionString, aParent);
	}

	/**
	 * split a condition in its left- and right part
	 *
	 * @param aConditionString
	 *        the conditionstring to split
	 * @param aParent
	 *        the parent-node of the new node or <code>null</code> if the new
	 *        node is the root
	 * @throws IllegalArgumentException
	 *         in case of invalid condition
	 */
	protected static ConditionTreeNode splitConditions(String aConditionString, ConditionTreeNode aParent)
			throws IllegalArgumentException
	{
		// The left part is taken as a prefix of the string; whatever follows it must begin with
		// OP_AND or OP_OR.
		String theLeftPart = TransformerServicesModeler.getConditionPart(aConditionString);
		String theRightPart = null;
		String theRest = aConditionString.substring(theLeftPart.length()).trim();

		ConditionTreeNode theOperatorNode = null;

		theLeftPart = trimParentheses(theLeftPart);

		if (!StringServices.isEmpty(theRest))
		{
			if (theRest.startsWith(XML_OP_AND))
			{
				theOperatorNode = new ConditionTreeNode(aParent, XML_OP_AND);
				// For a rest of "OP_AND (c OP_GREATER d)" this leaves " (c OP_GREATER d)", which
				// trimParentheses reduces to "c OP_GREATER d".
				theRightPart = theRest.substring(XML_OP_AND.length());
				theRightPart = trimParentheses(theRightPart);
			}
			else if (theRest.startsWith(XML_OP_OR))
			{
				theOperatorNode = new ConditionTreeNode(aParent, XML_OP_OR);
				theRightPart = theRest.substring(XML_OP_OR.length());
				theRightPart = trimParentheses(theRightPart);
			}
		}

		if (theOperatorNode != null)
		{
			if (aParent != null)
			{
				// Both recursive calls below return before the caller sets its children, so this
				// link is replaced then.
				aParent.setRightNode(theOperatorNode);
			}

			ConditionTreeNode theLeftNode = recurseConditionString(theLeftPart, theOperatorNode);
			ConditionTreeNode theRightNode = recurseConditionString(theRightPart, theOperatorNode);

			theOperatorNode.setLeftNode(theLeftNode);
			theOperatorNode.setRightNode(theRightNode);

		}
		else
		{
			Logger.error("Mismatch of operators in condition: " + aConditionString, SimpleEngine.class);
			// Also reached when a parenthesised part has nothing after it, or when it is followed
			// by something other than OP_AND or OP_OR.
			throw new IllegalArgumentException("Mismatch of operators in condition: " + aConditionString);
		}

		return theOperatorNode;
	}

	/**
	 * trims a condition part by one left- and one right parenthesis.
	 */
	private static String trimParentheses(String part)
	{
		// trim '(' ... ')'
		part = part.trim();
		// Drops the first and last character without checking them; a string shorter than two
		// characters throws StringIndexOutOfBoundsException.
		part = part.substring(1);
		part = part.substring(0, part.length() - 1);

		return part;
	}

	/**
	 * extracts a condition
	 *
	 * @param aConditionString
	 *        the string to check
	 * @param aParent
	 *        the parent node acoring to the formerly inserted term
	 * @throws IllegalArgumentException
	 *         in case of invalid conditionstring
	 */
	protected static ConditionTreeNode extractCondition(String aConditionString, ConditionTreeNode aParent)
			throws IllegalArgumentException
	{
		ConditionTerm theCondition = new ConditionTerm(aConditionString);
		ConditionTreeNode theNode = new ConditionTreeNode(aParent, theCondition);
		return theNode;
	}

	/**
	 * Unlike ConditionTerm.trim, this keeps the parentheses and only removes the space between
	 * adjacent ones: "( (a OP_EQUAL b) OP_OR (c OP_EQUAL d) )" becomes "((a OP_EQUAL b) OP_OR (c
	 * OP_EQUAL d))".
	 */
	private static String trim(String aConditionString)
	{
		String theReturn = aConditionString;

		theReturn = StringServices.stripNewlines(theReturn);
		theReturn = theReturn.trim();
		theReturn = theReturn.replaceAll("\\s+", " ");
		theReturn = theReturn.replaceAll("\\(\\s\\(", "((");
		theReturn = theReturn.replaceAll("\\)\\s\\)", "))");

		return theReturn;
	}

}
