// Stand-in for the host platform's class com.cyrarix.basic.io.FileUtilities: stream and archive helpers.
package com.cyrarix.basic.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers on files and streams.
 */
public final class FileUtilities {

	private FileUtilities() {
	}

	/**
	 * Copies the rest of the input to the output; closes neither.
	 */
	public static void copyStreamContents(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}

	/**
	 * Positions the archive on its first entry whose name ends with the given text and returns it,
	 * or null if there is no such entry.
	 */
	public static InputStream getEntryStream(ZipInputStream zip, String nameEnd) throws IOException {
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			if (entry.getName().endsWith(nameEnd)) {
				return zip;
			}
		}
		return null;
	}
}
