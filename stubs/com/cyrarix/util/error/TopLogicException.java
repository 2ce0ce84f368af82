// Stand-in for the host platform's class com.cyrarix.util.error.TopLogicException: an error with a message key.
package com.cyrarix.util.error;

import com.cyrarix.basic.util.ResKey;

/**
 * Unchecked error described by a resource key.
 */
public class TopLogicException extends RuntimeException {

	public TopLogicException(ResKey errorKey) {
		super(String.valueOf(errorKey));
	}

	public TopLogicException(ResKey errorKey, Throwable cause) {
		super(String.valueOf(errorKey), cause);
	}

	/**
	 * An error whose key is made of the class name and the given key suffix.
	 */
	public TopLogicException(Class<?> owner, String key, Throwable cause) {
		super(owner.getName() + "." + key, cause);
	}
}
