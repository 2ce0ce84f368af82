package com.cyrarix.extensions.ewe.exception;

/**
 * Checked exception for problems concerning the workflow system.
 */
public class EWEException extends Exception {

	public EWEException(String aMessage) {
		super(aMessage);
	}

	public EWEException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
