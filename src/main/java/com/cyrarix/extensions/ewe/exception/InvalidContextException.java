package com.cyrarix.extensions.ewe.exception;

/**
 * Thrown when a token cannot be resolved in an object context.
 */
public class InvalidContextException extends EWEException {

	public InvalidContextException(String aMessage) {
		super(aMessage);
	}

	public InvalidContextException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
