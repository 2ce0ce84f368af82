// Stand-in for the host platform's class com.cyrarix.basic.module.ModuleException: a module failed to start.
package com.cyrarix.basic.module;

/**
 * Thrown when a runtime module cannot be started.
 */
public class ModuleException extends Exception {

	public ModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
