// Stand-in for the host platform's class com.cyrarix.base.chart.util.ChartUtil: encodes images.
package com.cyrarix.base.chart.util;

import com.cyrarix.base.chart.ImageData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jfree.chart.ChartUtilities;

/**
 * Image helpers of the chart components.
 */
public class ChartUtil {

	private ChartUtil() {
	}

	/**
	 * Encodes the image as PNG, also into a temporary file when writeToTempFile is set.
	 */
	public static ImageData encode(boolean writeToTempFile, BufferedImage anImage) throws IOException {
		byte[] theData = ChartUtilities.encodeAsPNG(anImage);
		if (writeToTempFile) {
			File theFile = File.createTempFile("chart", ".png");
			theFile.deleteOnExit();
			Files.write(theFile.toPath(), theData);
		}
		return new ImageData(theData);
	}
}
