// Stand-in for the host platform's class com.cyrarix.layout.DisplayContext: the request a command or rendering runs in; the stand-in carries nothing.
package com.cyrarix.layout;

/**
 * The request a command or a rendering runs in.
 */
public interface DisplayContext {
	// The stand-in carries no request data.
}
