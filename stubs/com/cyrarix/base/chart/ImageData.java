// Stand-in for the host platform's class com.cyrarix.base.chart.ImageData: an encoded image.
package com.cyrarix.base.chart;

import java.io.File;

/**
 * The PNG bytes of a rendered image, and the temporary file they were also written to (or
 * <code>null</code>).
 */
public class ImageData {

	private final byte[] data;

	private final File file;

	public ImageData(byte[] someData, File aFile) {
		data = someData;
		file = aFile;
	}

	public byte[] getData() {
		return data;
	}

	public File getFile() {
		return file;
	}
}
