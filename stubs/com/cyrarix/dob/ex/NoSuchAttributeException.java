// Stand-in for the host platform's class com.cyrarix.dob.ex.NoSuchAttributeException.
package com.cyrarix.dob.ex;

/**
 * The type has no attribute of that name.
 */
public class NoSuchAttributeException extends Exception {

	public NoSuchAttributeException(String message) {
		super(message);
	}
}
