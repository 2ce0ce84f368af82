// Stand-in for the host platform's interface com.cyrarix.dob.MOFactory: creates types.
package com.cyrarix.dob;

/**
 * Factory of types handed to type providers; the extension only receives it.
 */
public interface MOFactory {
	// The extension calls no member.
}
