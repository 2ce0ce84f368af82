// Stand-in for the host platform's class com.cyrarix.basic.DebugHelper: formats durations.
package com.cyrarix.basic;

/**
 * Helpers for diagnostic output.
 */
public final class DebugHelper {

	private DebugHelper() {
	}

	/**
	 * A duration in milliseconds as text, e.g. "1.250 s".
	 */
	public static String getTime(long millis) {
		return String.format(java.util.Locale.ROOT, "%d.%03d s", millis / 1000, Math.abs(millis % 1000));
	}
}
