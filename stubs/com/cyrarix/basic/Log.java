// Stand-in for the host platform's interface com.cyrarix.basic.Log: the log handed to type providers.
package com.cyrarix.basic;

/**
 * Log of a setup step; the extension only passes it on.
 */
public interface Log {
	// The extension calls no member.
}
