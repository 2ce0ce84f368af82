// Stand-in for the host platform's interface com.cyrarix.basic.io.BinaryContent: readable bytes.
package com.cyrarix.basic.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary content that can be read more than once.
 */
public interface BinaryContent {

	/**
	 * A new stream over the whole content.
	 */
	InputStream getStream() throws IOException;
}
