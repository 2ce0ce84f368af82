/*
 * Checks the outline of a chevron at x 10 with centre y 50, height 40, width 100, notch 15 and tip
 * 20. Its six corners are 10,30 to 90,30, the tip at 110,50, then 90,70, 10,70 and the notch at
 * 25,50. The map written for it must list exactly these corners in that order.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow.shape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarix.extensions.ewe.layout.progressFlow.imageMap.ImageMapGenerator;

import java.util.Collections;

import org.junit.Test;

public class ProcessArrowShapeTest {

	@Test
	public void testOutlinesChevronAndMapsItsCorners() throws Exception {
		ProcessArrowShape theShape = new ProcessArrowShape(10, 50, 40, 100, 15, 20);
		assertTrue(theShape.contains(12, 32));
		assertTrue(theShape.contains(108, 50));
		// (20, 50) lies left of the notch point at x 25, so it is outside the shape.
		assertFalse(theShape.contains(20, 50));
		// At x 105 the upper tip edge from (90, 30) to (110, 50) is at y 45, so y 33 lies above it
		// and outside.
		assertFalse(theShape.contains(105, 33));
		String theMap = ImageMapGenerator.getMap(Collections.singletonList(ImageMapGenerator.getShapeEntry(theShape, "#", null, null)), "flow");
		assertTrue(theMap, theMap.contains("10,30,90,30,110,50,90,70,10,70,25,50"));
	}
}
