package com.cyrarix.extensions.ewe.importer;

/**
 * Services for reading the conditions of modeler rules.
 */
public final class TransformerServicesModeler {

	private TransformerServicesModeler() {
	}

	/**
	 * Gives the leading parenthesised part of a condition including its parentheses: for
	 * <code>(a OP_EQUAL b) OP_AND (c OP_EQUAL d)</code> it is <code>(a OP_EQUAL b)</code>.
	 * 
	 * @throws IllegalArgumentException
	 *         if the condition does not start with a balanced parenthesised part
	 */
	public static String getConditionPart(String aCondition) throws IllegalArgumentException {
		int theDepth = 0;
		for (int i = 0; i < aCondition.length() && aCondition.charAt(0) == '('; i++) {
			char theChar = aCondition.charAt(i);
			if (theChar == '(') {
				theDepth++;
			} else if (theChar == ')' && --theDepth == 0) {
				return aCondition.substring(0, i + 1);
			}
		}
		throw new IllegalArgumentException("No balanced parenthesised part at the start of condition: " + aCondition);
	}
}
