package com.cyrarix.extensions.ewe.exception;

/**
 * Thrown when a process activity is locked by another user.
 */
public class ProcessActivityLockedException extends EWEException {

	public ProcessActivityLockedException(String aMessage) {
		super(aMessage);
	}
}
