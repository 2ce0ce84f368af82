package com.cyrarix.extensions.ewe.layout.progressFlow.shape;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A phase label with the graphics it is drawn on, its font and its colour.
 */
public class PhaseTextContainer {

	private final Graphics2D graphics;

	private final String text;

	private final Font font;

	private final Color color;

	public PhaseTextContainer(Graphics2D aGraphics, String aText, Font aFont, Color aColor) {
		graphics = aGraphics;
		text = (aText == null) ? "" : aText;
		font = aFont;
		color = aColor;
	}

	/**
	 * @return The advance width of the text in its font.
	 */
	public float getWidth(Graphics2D aGraphics) {
		return aGraphics.getFontMetrics(font).stringWidth(text);
	}

	/**
	 * Draws the text in its font and colour, starting at x and vertically centred on centerY.
	 * 
	 * @param anOffset
	 *        Added to x.
	 */
	public void draw(float x, float centerY, float anOffset) {
		FontMetrics theMetrics = graphics.getFontMetrics(font);
		graphics.setFont(font);
		graphics.setPaint(color);
		graphics.drawString(text, x + anOffset, centerY + (theMetrics.getAscent() - theMetrics.getDescent()) / 2f);
	}
}
