// Stand-in for the host platform's class com.cyrarix.dob.DataObjectException.
package com.cyrarix.dob;

/**
 * A data object operation failed.
 */
public class DataObjectException extends Exception {
	// The extension only declares or catches it.
}
