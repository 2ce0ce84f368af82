package com.cyrarix.extensions.ewe.exception;

/**
 * Thrown when a workflow definition cannot be read.
 */
public class InvalidWorkflowDefinitionException extends EWEException {

	public InvalidWorkflowDefinitionException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
