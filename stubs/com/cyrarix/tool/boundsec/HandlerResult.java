// Stand-in for the host platform's class com.cyrarix.tool.boundsec.HandlerResult: outcome of a command.
package com.cyrarix.tool.boundsec;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a command: successful unless an error text was added.
 */
public class HandlerResult {

	private final List<String> errors = new ArrayList<>();

	/**
	 * Adds an error text; the result is no longer successful.
	 */
	public void addErrorText(String aText) {
		errors.add(aText);
	}

	/**
	 * The error texts added so far.
	 */
	public List<String> getErrorTexts() {
		return errors;
	}

	/**
	 * Whether no error was added.
	 */
	public boolean isSuccess() {
		return errors.isEmpty();
	}
}
