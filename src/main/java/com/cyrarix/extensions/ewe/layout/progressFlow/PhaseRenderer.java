package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.layout.progressFlow.shape.PhaseTextContainer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

/**
 * Draws the phases of a {@link ProgressFlowImageComponent}.
 */
public interface PhaseRenderer {

	/**
	 * @return <code>true</code> when this renderer lays out and draws the phase at anIndex itself
	 *         through {@link #fillPhase}; otherwise the component does.
	 */
	boolean handlePhase(int anIndex, List somePhases, RenderInfoProvider aRIP, boolean isPhase);

	/**
	 * Draws the phase at anIndex starting at aX below aTopY; someImageMapEntries is
	 * <code>null</code> while only measuring.
	 * 
	 * @return The x where the next phase starts.
	 */
	float fillPhase(Graphics2D aGraphics, List somePhases, int anIndex, float aX, float aTopY, RenderInfoProvider aRIP, List someImageMapEntries, String aSelectedId);

	/**
	 * The label of aPhase; aParent is <code>null</code> for a top-level phase.
	 */
	PhaseTextContainer getLabel(Graphics2D aGraphics, Phase aPhase, Phase aParent, RenderInfoProvider aRIP, Font aFont);

	/**
	 * Fills and outlines the shape of aPhase; isPhase is <code>false</code> for sub-phases and
	 * options.
	 */
	void renderShape(Graphics2D aGraphics, Shape aShape, Phase aPhase, RenderInfoProvider aRIP, boolean isPhase, String aSelectedId);
}
