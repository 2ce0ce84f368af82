// Stand-in for the host platform's class com.cyrarix.dsa.DataAccessException: a data access failed.
package com.cyrarix.dsa;

/**
 * Unchecked failure to access data, e.g. an object locked by another transaction.
 */
public class DataAccessException extends RuntimeException {

	public DataAccessException(String message) {
		super(message);
	}
}
