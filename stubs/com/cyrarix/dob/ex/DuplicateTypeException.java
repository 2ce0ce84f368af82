// Stand-in for the host platform's class com.cyrarix.dob.ex.DuplicateTypeException.
package com.cyrarix.dob.ex;

/**
 * A type of that name is already registered.
 */
public class DuplicateTypeException extends Exception {

	public DuplicateTypeException(String message) {
		super(message);
	}
}
