/*
 * Checks the exact HTML written for two polygons. The map element carries the given name as both
 * id and name. Each entry becomes one poly area whose coords list the polygon's points in order.
 * The href and onclick attributes are written only when set, while alt is present for both
 * entries.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow.imageMap;

import static org.junit.Assert.assertEquals;

import java.awt.Polygon;
import java.util.Arrays;

import org.junit.Test;

/**
 * Tests {@link ImageMapGenerator}.
 */
public class ImageMapGeneratorTest {

	@Test
	public void writesOnePolyAreaPerEntryLeavingOutUnsetAttributes() throws Exception {
		Polygon triangle = new Polygon(new int[] { 0, 10, 5 }, new int[] { 0, 0, 8 }, 3);
		Polygon square = new Polygon(new int[] { 20, 30, 30, 20 }, new int[] { 0, 0, 10, 10 }, 4);
		String map = ImageMapGenerator.getMap(Arrays.asList(
			ImageMapGenerator.getShapeEntry(triangle, "#", "show('a')", "Phase a"),
			ImageMapGenerator.getShapeEntry(square, null, null, "Phase b")), "flow");
		assertEquals("<map id=\"flow\" name=\"flow\">"
			+ "<area shape=\"poly\" coords=\"0,0,10,0,5,8\" href=\"#\" onclick=\"show('a')\" alt=\"Phase a\"/>"
			+ "<area shape=\"poly\" coords=\"20,0,30,0,30,10,20,10\" alt=\"Phase b\"/>"
			+ "</map>", map);
	}
}
