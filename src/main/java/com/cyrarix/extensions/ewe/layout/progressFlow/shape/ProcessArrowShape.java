package com.cyrarix.extensions.ewe.layout.progressFlow.shape;

import java.awt.geom.Path2D;

/**
 * A chevron arrow pointing right: flat top and bottom, a point at the right end and a notch at the
 * left end. An indent of 0 makes that end flat.
 */
public class ProcessArrowShape extends Path2D.Float implements MapableShape {

	private final float[] xPoints;

	private final float[] yPoints;

	/**
	 * @param x
	 *        The left edge.
	 * @param centerY
	 *        The vertical centre line.
	 * @param height
	 *        The height of the arrow.
	 * @param width
	 *        The width from the left edge to the point.
	 * @param leftIndent
	 *        The depth of the notch on the left, measured from x.
	 * @param rightIndent
	 *        The length of the point on the right.
	 */
	public ProcessArrowShape(float x, float centerY, float height, float width, float leftIndent, float rightIndent) {
		float theTop = centerY - height / 2;
		float theBottom = centerY + height / 2;
		xPoints = new float[] { x, x + width - rightIndent, x + width, x + width - rightIndent, x, x + leftIndent };
		yPoints = new float[] { theTop, theTop, centerY, theBottom, theBottom, centerY };
		moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < xPoints.length; i++) {
			lineTo(xPoints[i], yPoints[i]);
		}
		closePath();
	}

	/**
	 * @return The corners as "x1,y1,x2,y2,...", rounded to whole pixels.
	 */
	@Override
	public String extractCoords() {
		StringBuilder theSB = new StringBuilder();
		for (int i = 0; i < xPoints.length; i++) {
			if (i > 0) {
				theSB.append(',');
			}
			theSB.append(Math.round(xPoints[i])).append(',').append(Math.round(yPoints[i]));
		}
		return theSB.toString();
	}
}
