// Stand-in for the host platform's interface com.cyrarix.basic.config.InstantiationContext.
package com.cyrarix.basic.config;

/**
 * Context in which configured objects are created; the extension only passes it on.
 */
public interface InstantiationContext {
	// The extension calls no member.
}
