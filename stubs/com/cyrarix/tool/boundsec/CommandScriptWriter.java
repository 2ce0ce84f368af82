// Stand-in for the host platform's class com.cyrarix.tool.boundsec.CommandScriptWriter: writes the client script of a command button; null means the host's default.
package com.cyrarix.tool.boundsec;

/**
 * Writes the client script that invokes a command.
 */
public interface CommandScriptWriter {
	// The stand-in renders no client script.
}
