/*
 * Fills a white image, sets the graphics paint to blue, and lets a PhaseTextContainer draw "MMM"
 * in red at (5, 25). Every pixel must be pure white or pure red, so blue never reaches the image.
 * The red pixels must lie between x 5 and one pixel past the container's reported width, and at
 * least one must exist.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow.shape;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PhaseTextContainerTest {

	@Test
	public void testDrawsTextInItsOwnColour() {
		BufferedImage theImage = new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D theGraphics = theImage.createGraphics();
		theGraphics.setPaint(Color.WHITE);
		theGraphics.fillRect(0, 0, 200, 50);
		// The blue paint is set before drawing, so any blue pixel would show that the container
		// drew with the surrounding paint instead of its own colour.
		theGraphics.setPaint(Color.BLUE);
		PhaseTextContainer theText = new PhaseTextContainer(theGraphics, "MMM", new Font(null, Font.BOLD, 22), Color.RED);
		theText.draw(5, 25, 0);
		int theRed = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 50; y++) {
				int theRGB = theImage.getRGB(x, y) & 0xFFFFFF;
				// Only exact white or exact red passes, so any blended edge pixel from smoothing
				// also fails.
				assertTrue(theRGB == 0xFFFFFF || theRGB == 0xFF0000);
				if (theRGB == 0xFF0000) {
					theRed++;
					assertTrue(x >= 5 && x <= 6 + theText.getWidth(theGraphics));
				}
			}
		}
		assertTrue(theRed > 0);
	}
}
