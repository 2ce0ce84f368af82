// Stand-in for the host platform's class com.cyrarix.basic.config.ConfigurationException.
package com.cyrarix.basic.config;

/**
 * A configuration cannot be used.
 */
public class ConfigurationException extends Exception {
	// The extension only declares or catches it.
}
