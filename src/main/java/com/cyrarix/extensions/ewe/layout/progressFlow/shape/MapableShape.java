package com.cyrarix.extensions.ewe.layout.progressFlow.shape;

/**
 * A shape that can be an area of an HTML image map.
 */
public interface MapableShape {

	/**
	 * The coords of a poly area: "x1,y1,x2,y2,..." with the corner points rounded to integers.
	 */
	String extractCoords();
}
