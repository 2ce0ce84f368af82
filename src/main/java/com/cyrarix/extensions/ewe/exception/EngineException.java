package com.cyrarix.extensions.ewe.exception;

/**
 * Thrown when an engine cannot resolve a class, method or name of its object context.
 */
public class EngineException extends EWEException {

	public EngineException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
