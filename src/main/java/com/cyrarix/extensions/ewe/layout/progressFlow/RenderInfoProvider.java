/*
 * Defines lookup keys for every size, font, colour and click command used to draw a progress flow,
 * and the accessors that read them. Constants named PHASE_ apply to top-level phases, SUB_PHASE_
 * to their parts, and OPTION_PHASE_ to the parts of option phases.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow;

public interface RenderInfoProvider {
	/**
	 * Read with get and cast to Color, then used to fill the whole image.
	 */
	String BACKGROUND_COLOR = "backgroundColor";
	
	String PHASE_HEIGHT = "pHeight";
	String PHASE_TEXT_INDENT = "pTextIndent";
	String PHASE_START_INDENT = "pStartIndent";
	String PHASE_END_INDENT = "pEndIndent";
	String PHASE_INDENT = "pIndent";
	String PHASE_SEPARATION = "pSeparation";
	String PHASE_TEXT_FONT = "pTextFont";
	String PHASE_TEXT_COLOR = "pTextColor";
	String PHASE_GRADIENT_LEFT = "pGradientLeft";
	String PHASE_GRADIENT_RIGHT = "pGradientRight";
	String PHASE_COLOR_COMPLETED = "pColorCompleted";
	String PHASE_COLOR_RUNNING = "pColorRunning";
	String PHASE_COLOR_PENDING = "pColorPending";
	String PHASE_COLOR_OPTION = "pColorOption";
	String PHASE_COLOR_SELECTED = "pColorSelected";
	String PHASE_BORDER_SIZE = "pBorderSize";
	String PHASE_BORDER_COLOR = "pBorderColor";
	String PHASE_BORDER_COLOR_SELECTED = "pBorderColorSelected";

	String SUB_PHASE_HEIGHT = "sHeight";
	String SUB_PHASE_TEXT_INDENT = "sTextIndent";
	String SUB_PHASE_START_INDENT = "sStartIndent";
	String SUB_PHASE_END_INDENT = "sEndIndent";
	String SUB_PHASE_INDENT = "sIndent";
	String SUB_PHASE_SEPARATION = "sSeparation";
	String SUB_PHASE_TEXT_FONT = "sTextFont";
	String SUB_PHASE_TEXT_COLOR = "sTextColor";
	String SUB_PHASE_GRADIENT_LEFT = "sGradientLeft";
	String SUB_PHASE_GRADIENT_RIGHT = "sGradientRight";
	String SUB_PHASE_COLOR_COMPLETED = "sColorCompleted";
	String SUB_PHASE_COLOR_RUNNING = "sColorRunning";
	String SUB_PHASE_COLOR_PENDING = "sColorPending";
	String SUB_PHASE_BORDER_SIZE = "sBorderSize";
	String SUB_PHASE_BORDER_COLOR = "sBorderColor";
	String SUB_PHASE_BORDER_COLOR_SELECTED = "sBorderColorSelected";

	String OPTION_PHASE_TEXT_COLOR = "oTextColor";	
	String OPTION_PHASE_SEPARATION = "oSeparation";

	/**
	 * These values are read as strings and turned into an onclick of the form command('ref'). An
	 * empty value gives areas without a click action.
	 */
	String PHASE_GOTO_COMMAND = "pGotoCommand";
	String SUB_PHASE_GOTO_COMMAND = "sGotoCommand";
	String OPTION_PHASE_GOTO_COMMAND = "oGotoCommand";

	
	/**
	 * Used for every size, indent and separation in the layout. Fonts, colours and commands go
	 * through get, and callers cast the result.
	 */
	float getAsFloat (Object key);
	
	int getAsInt (Object key);
	
	Object get (Object key);

}
