// Stand-in for the host platform's class com.cyrarix.base.chart.ImageData: an encoded image.
package com.cyrarix.base.chart;

/**
 * The PNG bytes of a rendered image.
 */
public class ImageData {

	private final byte[] data;

	public ImageData(byte[] someData) {
		data = someData;
	}

	public byte[] getData() {
		return data;
	}
}
