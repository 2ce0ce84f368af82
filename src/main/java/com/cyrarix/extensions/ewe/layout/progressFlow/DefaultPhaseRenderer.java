package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.layout.progressFlow.shape.PhaseTextContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Fills each arrow with a left-to-right gradient around the phase colour (the selected phase with
 * the selection colour) and outlines it with the border colour. Leaves the layout of all phases
 * to the component.
 */
public class DefaultPhaseRenderer implements PhaseRenderer {

	/**
	 * Fill of the selected phase when {@link RenderInfoProvider#PHASE_COLOR_SELECTED} is not set.
	 */
	public static final Color DEFAULT_SELECTED_COLOR = Color.ORANGE;

	@Override
	public boolean handlePhase(int anIndex, List somePhases, RenderInfoProvider aRIP, boolean isPhase) {
		return false;
	}

	/**
	 * Draws nothing, as {@link #handlePhase} claims no phase.
	 */
	@Override
	public float fillPhase(Graphics2D aGraphics, List somePhases, int anIndex, float aX, float aTopY, RenderInfoProvider aRIP, List someImageMapEntries, String aSelectedId) {
		return aX;
	}

	/**
	 * The phase name in the phase text colour, the option text colour below an option phase, or
	 * the sub-phase text colour below another phase.
	 */
	@Override
	public PhaseTextContainer getLabel(Graphics2D aGraphics, Phase aPhase, Phase aParent, RenderInfoProvider aRIP, Font aFont) {
		String theKey = (aParent == null) ? RenderInfoProvider.PHASE_TEXT_COLOR
			: (aParent.getType() == 5) ? RenderInfoProvider.OPTION_PHASE_TEXT_COLOR : RenderInfoProvider.SUB_PHASE_TEXT_COLOR;
		return new PhaseTextContainer(aGraphics, aPhase.getName(), aFont, (Color) get(aRIP, theKey, Color.BLACK));
	}

	@Override
	public void renderShape(Graphics2D aGraphics, Shape aShape, Phase aPhase, RenderInfoProvider aRIP, boolean isPhase, String aSelectedId) {
		boolean isSelected = aSelectedId != null && aSelectedId.equals(aPhase.getRef());
		Color theBorderColor = (Color) get(aRIP, isPhase ? RenderInfoProvider.PHASE_BORDER_COLOR : RenderInfoProvider.SUB_PHASE_BORDER_COLOR, Color.BLACK);
		Color theColor = aPhase.getColor();
		if (isSelected) {
			theColor = (Color) get(aRIP, RenderInfoProvider.PHASE_COLOR_SELECTED, DEFAULT_SELECTED_COLOR);
			theBorderColor = (Color) get(aRIP, isPhase ? RenderInfoProvider.PHASE_BORDER_COLOR_SELECTED : RenderInfoProvider.SUB_PHASE_BORDER_COLOR_SELECTED, theBorderColor);
		}
		int theLeft = aRIP.getAsInt(isPhase ? RenderInfoProvider.PHASE_GRADIENT_LEFT : RenderInfoProvider.SUB_PHASE_GRADIENT_LEFT);
		int theRight = aRIP.getAsInt(isPhase ? RenderInfoProvider.PHASE_GRADIENT_RIGHT : RenderInfoProvider.SUB_PHASE_GRADIENT_RIGHT);
		Rectangle2D theBounds = aShape.getBounds2D();
		aGraphics.setPaint(new GradientPaint((float) theBounds.getMinX(), 0, shift(theColor, theLeft), (float) theBounds.getMaxX(), 0, shift(theColor, theRight)));
		aGraphics.fill(aShape);
		Number theBorderSize = (Number) get(aRIP, isPhase ? RenderInfoProvider.PHASE_BORDER_SIZE : RenderInfoProvider.SUB_PHASE_BORDER_SIZE, Float.valueOf(1));
		aGraphics.setStroke(new BasicStroke(theBorderSize.floatValue()));
		aGraphics.setPaint(theBorderColor);
		aGraphics.draw(aShape);
	}

	private static Object get(RenderInfoProvider aRIP, String aKey, Object aDefault) {
		Object theValue = aRIP.get(aKey);
		return (theValue == null) ? aDefault : theValue;
	}

	/**
	 * Adds aDelta to each colour component, kept within 0..255.
	 */
	private static Color shift(Color aColor, int aDelta) {
		return new Color(clamp(aColor.getRed() + aDelta), clamp(aColor.getGreen() + aDelta), clamp(aColor.getBlue() + aDelta));
	}

	private static int clamp(int aValue) {
		return Math.max(0, Math.min(255, aValue));
	}
}
