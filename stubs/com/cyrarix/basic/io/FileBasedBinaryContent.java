// Stand-in for the host platform's class com.cyrarix.basic.io.FileBasedBinaryContent: a file's bytes.
package com.cyrarix.basic.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link BinaryContent} of a file; each stream reads the file anew.
 */
public class FileBasedBinaryContent implements BinaryContent {

	private final File file;

	private FileBasedBinaryContent(File file) {
		this.file = file;
	}

	public static BinaryContent createBinaryContent(File file) {
		return new FileBasedBinaryContent(file);
	}

	@Override
	public InputStream getStream() throws IOException {
		return new FileInputStream(file);
	}
}
