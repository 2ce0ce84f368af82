// Stand-in for the host platform's class com.cyrarix.basic.ConfigurationError: an unusable setup.
package com.cyrarix.basic;

import com.cyrarix.basic.util.ResKey;

/**
 * Thrown when a service cannot work in the current configuration.
 */
public class ConfigurationError extends Error {

	public ConfigurationError(ResKey reason) {
		super(String.valueOf(reason));
	}
}
