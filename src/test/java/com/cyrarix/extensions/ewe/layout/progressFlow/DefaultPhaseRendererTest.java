/*
 * Draws one phase arrow into a 200 by 100 image and samples the pixel at (100, 50), inside the
 * arrow. Without a selected id the fill must match the phase colour (100, 120, 140) within 2 per
 * channel. With "a1", the same string given to the phase, the sample must be strongly red and
 * weakly blue.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow;

import static org.junit.Assert.assertTrue;

import com.cyrarix.extensions.ewe.layout.progressFlow.shape.ProcessArrowShape;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class DefaultPhaseRendererTest {

	@Test
	public void testFillsPhaseColourAndSelectionColour() {
		Phase thePhase = new Phase(3, null, "Review", "Review", "a1", new Color(100, 120, 140));
		Color theFill = new Color(render(thePhase, null).getRGB(100, 50));
		assertTrue(theFill.toString(), near(theFill.getRed(), 100) && near(theFill.getGreen(), 120) && near(theFill.getBlue(), 140));
		Color theSelected = new Color(render(thePhase, "a1").getRGB(100, 50));
		assertTrue(theSelected.toString(), theSelected.getRed() > 200 && theSelected.getBlue() < 80);
	}

	/**
	 * By the corner layout checked in ProcessArrowShapeTest, the arrow at (10, 50) with height 40,
	 * width 180 and ends of 20 spans x 10 to 190 and y 30 to 70. That puts (100, 50) in its
	 * middle.
	 */
	private static BufferedImage render(Phase aPhase, String aSelectedId) {
		BufferedImage theImage = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		new DefaultPhaseRenderer().renderShape(theImage.createGraphics(), new ProcessArrowShape(10, 50, 40, 180, 20, 20), aPhase,
			DefaultRenderInfoProvider.getInstance(), true, aSelectedId);
		return theImage;
	}

	/**
	 * The tolerance of 2 per channel absorbs rounding in the painted fill.
	 */
	private static boolean near(int aValue, int anExpected) {
		return Math.abs(aValue - anExpected) <= 2;
	}
}
