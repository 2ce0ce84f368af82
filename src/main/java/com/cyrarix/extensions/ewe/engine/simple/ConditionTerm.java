package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.exception.InvalidContextException;

import java.util.List;

/**
 * One comparison made of three space-separated tokens: object, operator by its XML name, subject.
 * For example "(x OP_GREATER y)" gives object x, operator ">" and subject y.
 */
public class ConditionTerm
{

	public static final String OP_EQUAL = "=";

	public static final String OP_NOTEQUAL = "!=";

	public static final String OP_SMALLER = "<";

	public static final String OP_GREATER = ">";

	public static final String OP_SMALLEROREQUAL = "<=";

	public static final String OP_GREATEROREQUAL = ">=";

	public static final String OP_NOT = "!";

	public static final String OP_CONTAINSANY = "~";

	/**
	 * the white space separator char
	 */
	private static final char SPACE = ' ';

	/**
	 * Parallel to OPERATORSXML: the XML name at index i maps to the symbol at the same index, so
	 * both arrays must keep the same order.
	 */
	public static final String[] OPERATORS = { OP_EQUAL, OP_NOTEQUAL, OP_SMALLEROREQUAL, OP_GREATEROREQUAL, OP_SMALLER,
			OP_GREATER, OP_NOT, OP_CONTAINSANY };

	public static final String[] OPERATORSXML = { "OP_EQUAL", "OP_NOTEQUAL", "OP_SMALLEROREQUAL", "OP_GREATEROREQUAL",
			"OP_SMALLER", "OP_GREATER", "OP_NOT", "OP_CONTAINSANY" };

	private final String _object;

	private final String _operator;

	private final String _subject;

	/**
	 *
	 * @throws IllegalArgumentException
	 *         in case of uselessness or unhandleability of the given condition
	 */
	public ConditionTerm(String aConditionString) throws IllegalArgumentException
	{
		// canHandle ensures exactly three tokens, so the get(0) to get(2) calls below stay in
		// range.
		if (StringServices.isEmpty(aConditionString) || !canHandle(aConditionString))
		{
			throw new IllegalArgumentException("Condition \"" + aConditionString + "\" is too complex or faulty!");
		}

		List<String> theTerms = StringServices.toList(trim(aConditionString), SPACE);

		_object = theTerms.get(0);

		// The operator must be given by its XML name; a raw symbol such as "=" maps to null and is
		// rejected below, as is OP_NOT, which has no evaluation.
		_operator = getOperatorFromXMLRepresentation(theTerms.get(1));

		if (StringServices.isEmpty(_operator) || OP_NOT.equals(_operator))
		{
			throw new IllegalArgumentException("Operator \"" + theTerms.get(1) + "\" is not defined!");
		}

		_subject = theTerms.get(2);

		Logger.debug("Created: " + this.toString(), this);
	}

	/**
	 * Returns null for any unknown name, including null.
	 */
	public static String getOperatorFromXMLRepresentation(String anXMLRepresentation)
	{
		for (int i = 0; i < OPERATORSXML.length; i++)
		{
			if (OPERATORSXML[i].equals(anXMLRepresentation))
			{
				return OPERATORS[i];
			}
		}

		return null;
	}

	/**
	 * Checks, if the condition is fulfilled
	 *
	 * @param aContext
	 *        the context of variables
	 * @return true, if the condition is evaluated as being true and false
	 *         otherwise;
	 * @throws IllegalArgumentException
	 *         in case of objects not comparable
	 * @throws UnsupportedOperationException
	 *         in case of operation is not available for the given objects
	 * @throws IllegalStateException
	 *         if the state can be detected as impossible
	 */
	protected boolean isFullfilled(ObjectContext aContext) throws IllegalArgumentException,
			IllegalStateException
	{
		try
		{
			// Both tokens, the subject included, are resolved through the context. A failing
			// lookup is logged and rethrown unchecked.
			Object object = aContext.getObject(getObject());
			Object subject = aContext.getObject(getSubject());
			String operator = getOperator();

			boolean theReturn = false;

			if (operator.equals(OP_EQUAL))
			{
				theReturn = SimpleObjectArithmetic.equal(object, subject);
			}
			else if (operator.equals(OP_GREATER))
			{
				theReturn = SimpleObjectArithmetic.greaterThan(object, subject);
			}
			else if (operator.equals(OP_GREATEROREQUAL))
			{
				theReturn = SimpleObjectArithmetic.greaterEqualThan(object, subject);
			}
			else if (operator.equals(OP_SMALLER))
			{
				theReturn = SimpleObjectArithmetic.smallerThan(object, subject);
			}
			else if (operator.equals(OP_SMALLEROREQUAL))
			{
				theReturn = SimpleObjectArithmetic.smallerEqualThan(object, subject);
			}
			else if (operator.equals(OP_NOTEQUAL))
			{
				theReturn = SimpleObjectArithmetic.notEqual(object, subject);
			}
			else if (operator.equals(OP_CONTAINSANY))
			{
				theReturn = SimpleObjectArithmetic.containsAny(object, subject);
			}
			else
			{
				// Not reached: the constructor refuses OP_NOT, the only operator without a branch above.
				throw new IllegalStateException("Cannot handle operator: " + operator);
			}

			Logger.debug("Conditioncheck: " + object + " " + operator + " " + subject + " => " + theReturn, this);
			return theReturn;

		}
		catch (InvalidContextException e)
		{
			Logger.error("Can't evalute the condition!", e, this);
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString()
	{
		return getObject() + " " + getOperator() + " " + getSubject();
	}

	/**
	 * returns, if this class can handle the given condition
	 *
	 * @param aConditionString
	 *        the condition string to check
	 * @return true, if this class can handle the condition and false otherwise
	 */
	public static boolean canHandle(String aConditionString)
	{
		if (StringServices.isEmpty(aConditionString))
		{
			return false;
		}

		Logger.debug(aConditionString, ConditionTerm.class);

		// Uses the same trim as the constructor, so the token count checked here matches the
		// tokens parsed there.
		String theString = trim(aConditionString);
		List theTerms = StringServices.toList(theString, SPACE);
		if (theTerms.size() != 3)
		{
			Logger.debug("Can't handle complex condition: " + theString, ConditionTerm.class);
			return false;
		}

		return true;
	}

	/**
	 * Whitespace is trimmed before the parentheses are removed: "(a  OP_EQUAL b)" becomes "a
	 * OP_EQUAL b", but a space just inside a parenthesis stays in the result.
	 */
	private static String trim(String aConditionString)
	{
		String theReturn = aConditionString;

		theReturn = StringServices.stripNewlines(theReturn);
		theReturn = theReturn.trim();
		theReturn = theReturn.replaceAll("\\s+", " ");
		theReturn = theReturn.replaceAll("[\\(\\)]", "");

		return theReturn;
	}

	public String getObject()
	{
		return _object;
	}

	public String getOperator()
	{
		return _operator;
	}

	public String getSubject()
	{
		return _subject;
	}

}
