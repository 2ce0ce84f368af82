// Stand-in for the host platform's interface com.cyrarix.basic.io.binary.BinaryData: named bytes.
package com.cyrarix.basic.io.binary;

import com.cyrarix.basic.io.BinaryContent;

/**
 * Binary content with a name, e.g. an uploaded file.
 */
public interface BinaryData extends BinaryContent {

	String getName();
}
