// Stand-in for the host platform's class com.cyrarix.basic.io.StreamUtilities: quiet closing.
package com.cyrarix.basic.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers on streams.
 */
public final class StreamUtilities {

	private StreamUtilities() {
	}

	/**
	 * Closes the stream if there is one, ignoring failures; returns null.
	 */
	public static <T extends Closeable> T close(T stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
				// Closing is best effort.
			}
		}
		return null;
	}
}
