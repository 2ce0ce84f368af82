/*
 * Renders the progress-flow image and its HTML image map and checks them against each other. Both
 * tests call prepareImage first, then createImage and getImageMap with the same name "flow" and
 * size. The areas are parsed with AREA, which gives each phase's alt text in order. In the first
 * test, each area's polygon bounds also locate a pixel whose colour is compared with the expected
 * phase colour. The first test wraps a stored process of the deployed workflow in a
 * WorkflowInstance subclass. The second test overrides getPhases to check where the parts of a
 * decision phase appear in the map.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Tests the progress-flow image of a process of <code>test.tlw</code>: StartActivity completed,
 * Review running, the rest pending.
 */
public class SimpleActivityProgressFlowComponentTest {

	/**
	 * Only areas written with href "#" and no onclick between href and alt match. Group 1 holds
	 * the comma-separated coordinates and group 2 the alt text.
	 */
	private static final Pattern AREA = Pattern.compile("<area shape=\"poly\" coords=\"([0-9,]+)\" href=\"#\" alt=\"([^\"]*)\"/>");

	@Test
	public void drawsPhasesInShippedColoursWithOneAreaEach() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWETestSupport.deployRunning(thePM);
		WorkflowProcess theProcess = EWETestSupport.storeProcess(thePM, new WorkflowCache(thePM));
		SimpleActivityProgressFlowComponent theFlow = new SimpleActivityProgressFlowComponent(null,
			TypedConfiguration.newConfig(SimpleActivityProgressFlowComponent.Config.class, Map.of()));
		theFlow.setModel(new WorkflowInstance(WorkflowInstance.getWorkflowInstance(theProcess.getInstanceId()).tHandle()) {
			@Override
			public WorkflowProcess getWorkflowProcess() {
				// The running driver's process of the instance.
				return theProcess;
			}
		});
		// A width of 0 is requested. The last assertion of this test shows the image ends up wider
		// than that.
		Dimension theSize = new Dimension(0, 110);
		theFlow.prepareImage(null, "flow", theSize);
		BufferedImage theImage = ImageIO.read(new ByteArrayInputStream(theFlow.createImage(null, "flow", "png", theSize).getData()));
		StringBuilder theMap = new StringBuilder();
		theFlow.getImageMap("flow", "flowMap", theSize).write(theMap);

		List<String> theTexts = new ArrayList<>();
		List<Color> theFills = new ArrayList<>();
		Matcher theArea = AREA.matcher(theMap);
		while (theArea.find()) {
			theTexts.add(theArea.group(2));
			// The centre of the polygon's bounding box gives the horizontal midpoint of the arrow,
			// where the gradient is halfway between its two ends.
			Rectangle theBounds = polygon(theArea.group(1)).getBounds();
			// Below the label, in the middle of the left-to-right gradient.
			theFills.add(new Color(theImage.getRGB((int) theBounds.getCenterX(), (int) theBounds.getCenterY() + 30)));
		}
		assertEquals(Arrays.asList("StartActivity", "Check the amount", "...", "EndActivity"), theTexts);
		// Gradient midpoints, each component shifted by -80 and +80 within 0..255: the shipped
		// #00C000 (completed) and #C0C0C0 (pending); Review, the instance's single running
		// activity, is selected and drawn in the selection colour orange.
		assertColour(new Color(40, 184, 40), theFills.get(0));
		// As for the completed fill above: #00C000 gives red and blue (0+80)/2 = 40 and green
		// (112+255)/2 ≈ 184. Here Color.ORANGE (255, 200, 0) gives (175+255)/2 = 215, (120+255)/2
		// ≈ 188 and (0+80)/2 = 40.
		assertColour(new Color(215, 188, 40), theFills.get(1));
		// #C0C0C0 has 192 per channel, so (112+255)/2 = 183.5. That is within the tolerance of 3
		// used by assertColour.
		assertColour(new Color(184, 184, 184), theFills.get(2));
		assertColour(new Color(184, 184, 184), theFills.get(3));
		// The image is wider than the requested width 0; the background fills it to the right edge.
		assertEquals(Color.WHITE.getRGB(), theImage.getRGB(theImage.getWidth() - 1, 0));
	}

	/**
	 * No model is set here, so the phases come only from the getPhases override.
	 */
	@Test
	public void drawsDecisionWithPartsAsLastPhase() throws Exception {
		SimpleActivityProgressFlowComponent theFlow = new SimpleActivityProgressFlowComponent(null,
			TypedConfiguration.newConfig(SimpleActivityProgressFlowComponent.Config.class, Map.of())) {
			@Override
			protected List getPhases(RenderInfoProvider aRenderInfoProvider) {
				// The second phase carries a list with one part, "Yes", and is the last phase of
				// the flow.
				return Arrays.asList(new Phase(1, null, "Start", "Start", null, Color.GREEN), new Phase(4,
					Arrays.asList(new Phase(3, null, "Yes", "Yes", null, Color.GRAY)), "Decide", "Decide", null, Color.YELLOW));
			}
		};
		Dimension theSize = new Dimension(0, 110);
		theFlow.prepareImage(null, "flow", theSize);
		theFlow.createImage(null, "flow", "png", theSize);
		StringBuilder theMap = new StringBuilder();
		theFlow.getImageMap("flow", "flowMap", theSize).write(theMap);
		List<String> theTexts = new ArrayList<>();
		for (Matcher theArea = AREA.matcher(theMap); theArea.find(); ) {
			theTexts.add(theArea.group(2));
		}
		// The part's area is written before the area of its enclosing decision phase.
		assertEquals(Arrays.asList("Start", "Yes", "Decide"), theTexts);
	}

	private static Polygon polygon(String someCoords) {
		Polygon thePolygon = new Polygon();
		String[] theValues = someCoords.split(",");
		// The coordinates are read as x,y pairs. An odd count would make theValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < theValues.length; i += 2) {
			thePolygon.addPoint(Integer.parseInt(theValues[i]), Integer.parseInt(theValues[i + 1]));
		}
		return thePolygon;
	}

	private static void assertColour(Color anExpected, Color anActual) {
		// A tolerance of 3 per channel covers the half values that come out of the gradient
		// midpoints, such as 183.5.
		assertTrue(anActual.toString(), Math.abs(anExpected.getRed() - anActual.getRed()) <= 3
			&& Math.abs(anExpected.getGreen() - anActual.getGreen()) <= 3 && Math.abs(anExpected.getBlue() - anActual.getBlue()) <= 3);
	}
}
