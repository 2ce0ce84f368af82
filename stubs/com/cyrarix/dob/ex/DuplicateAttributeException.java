// Stand-in for the host platform's class com.cyrarix.dob.ex.DuplicateAttributeException.
package com.cyrarix.dob.ex;

/**
 * An attribute of that name is already defined in the type.
 */
public class DuplicateAttributeException extends Exception {

	public DuplicateAttributeException(String message) {
		super(message);
	}
}
