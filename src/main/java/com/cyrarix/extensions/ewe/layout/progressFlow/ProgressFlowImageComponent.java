/*
 * Draws the phases of a workflow instance as a left-to-right row of arrow shapes in a raster
 * image, and builds a clickable image map over them. prepareImage stores the requested dimension.
 * createImage then lays the phases out twice, once to measure the width and once to draw and
 * collect map entries, and getImageMap later turns the entries of the last drawn image into HTML.
 * The phase list comes from the subclass's model generator. The workflow instance and selected id
 * come from an optional process context provider, and all sizes, fonts and colours come from a
 * RenderInfoProvider keyed by its constants.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.base.chart.ImageData;
import com.cyrarix.base.chart.component.AbstractImageComponent;
import com.cyrarix.base.chart.util.ChartUtil;
import com.cyrarix.base.services.simpleajax.HTMLFragment;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.layout.progressFlow.imageMap.ImageMapGenerator;
import com.cyrarix.extensions.ewe.layout.progressFlow.shape.PhaseTextContainer;
import com.cyrarix.extensions.ewe.layout.progressFlow.shape.ProcessArrowShape;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.fragments.Fragments;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.tool.boundsec.BoundCommandGroup;
import com.cyrarix.tool.boundsec.BoundObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generates images of a TopLogic workflow
 * 
 */
public abstract class ProgressFlowImageComponent extends
        AbstractImageComponent {
	
	/**
	 * Set by prepareImage and read by createImage for the height. createImage then overwrites its
	 * width with the measured one, so this same object carries the final size.
	 */
	private Dimension dimension;
	
	/**
	 * Map entries of the most recently drawn image. They are replaced whole on each createImage
	 * and read by getImageMap, so a map always matches the last image.
	 */
	private List imageMapEntries;

	/**
	 * Creates the TopLogic workflow image component
	 * @param context	The configuration context.
	 * @param atts		The configuration values.
	 * @throws ConfigurationException	If the configuration is invalid.
	 */
	public ProgressFlowImageComponent(InstantiationContext context, Config atts)
			throws ConfigurationException {
		super(context, atts);
	}

	@Override
	public FormContext createFormContext() {
		return new FormContext("form", getResPrefix());
	}
	
	/**
	 * Returns an empty list when no workflow instance is available, and the image then shows only
	 * the background. Otherwise the model generator builds the phases for the instance and the
	 * current selection.
	 */
	protected List getPhases (RenderInfoProvider aRenderInfoProvider) {
		WorkflowInstance theWFI = getWorkflowInstance();
		if (theWFI == null) {
			return Collections.emptyList();
		}
		ProcessFlowModelGenerator generator = getModelGenerator();
		return generator.getPhases(theWFI, aRenderInfoProvider, getSelectedId());
	}
	
	/**
	 * Works in two passes. The first draws onto a 1x1 throwaway image with no map list, only to
	 * learn how far the phases reach. The second draws onto an image of that width plus a 40 pixel
	 * margin. The height always comes from the dimension stored by prepareImage, which must run
	 * first. Example: a final x of 512.7 truncates to 512, giving a width of 552.
	 */
	@Override
	public ImageData createImage(DisplayContext context, String imageId, String imageType, Dimension aDimension) throws IOException {
		PhaseRenderer thePhaseRenderer = getPhaseRenderer();
		RenderInfoProvider theRenderInfoProvider = getRenderInfoProvider();
		int theHeight = (int)dimension.getHeight ();
		BufferedImage theImg = new BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
		List thePhases = getPhases(theRenderInfoProvider);
		// A null entry list makes addImageMapEntry skip recording, so this pass only measures.
		float theFloatWidth = fillGraphic (theImg.createGraphics(), thePhases, thePhaseRenderer, theRenderInfoProvider, null);
		int theWidth = Float.valueOf(theFloatWidth).intValue () + 40;
		
		List theImageMapEntries = new ArrayList();

		theImg = new BufferedImage(theWidth, theHeight, java.awt.image.BufferedImage.TYPE_INT_RGB);
		fillGraphic (theImg.createGraphics(), thePhases, thePhaseRenderer, theRenderInfoProvider, theImageMapEntries);
		
		// The dimension passed to prepareImage is mutated here, not replaced, so any holder of
		// that object now sees the measured width.
		dimension.setSize(theWidth, theHeight);
		// Published only after the second pass, so the map never holds areas from the measuring
		// pass.
		imageMapEntries = theImageMapEntries;
		return ChartUtil.encode(isWriteToTempFile(),theImg);
	}
	
	/**
	 * @return The width of the image.
	 */
	private float fillGraphic(Graphics2D aGraph, List aModel, PhaseRenderer aPhaseRenderer, RenderInfoProvider someRenderInfo, List someImageMapEntries) {
		// Returns the x just past the last phase. Each phase starts at the x returned by the one
		// before it, so widths add up in list order.
		aGraph.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		aGraph.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// The background covers the whole image, whose width may exceed the requested one.
		Rectangle2D backgroundRec = aGraph.getDeviceConfiguration().getBounds();
		Color theBackgroundColor = (Color)someRenderInfo.get(RenderInfoProvider.BACKGROUND_COLOR);
		aGraph.setPaint(theBackgroundColor);
		aGraph.fill (backgroundRec);
		aGraph.draw (backgroundRec);
		
		// A one-pixel inset on both axes; all phases share the single row whose top is at y 1.
		float theCurrentX = 1.0f;
		float theCurrentY = 1.0f;
		for (int i = 0; i < aModel.size (); i++) {
			// The renderer may take over a phase entirely; otherwise the built-in layout by phase
			// type is used. Either way, the returned x feeds the next phase.
			if (aPhaseRenderer.handlePhase(i, aModel, someRenderInfo, true)) {
				theCurrentX = aPhaseRenderer.fillPhase(aGraph, aModel, i, theCurrentX, theCurrentY, someRenderInfo, someImageMapEntries, getSelectedId());
			}
			else {
				theCurrentX = fillPhase (aGraph, aModel, i, theCurrentX, theCurrentY, aPhaseRenderer, someRenderInfo, someImageMapEntries);
			}
		}
		return theCurrentX;
	}
	
	/**
	 * Hook for subclasses to change label creation. By default the renderer builds the label, and
	 * the parent is null for top-level phases.
	 */
	protected PhaseTextContainer getLabel(Graphics2D aGraphics2D, Phase aPhase, Phase aParentPhase, PhaseRenderer aPhaseRenderer, RenderInfoProvider aRIP, Font aFont) {
		return aPhaseRenderer.getLabel(aGraphics2D, aPhase, aParentPhase, aRIP, aFont);
	}
	
	/**
	 * Stacks the parts of an option phase vertically within the height of one phase, each as an
	 * arrow of the same width, and returns the horizontal space used. Example: height 40, three
	 * parts and separation 2 give a part height of (40 - 2*2) / 3 = 12, with the first part
	 * centred at startY - 20 + 6.
	 */
	private float fillOptions (Graphics2D aGraph, Phase aPhase, float currentX, float aStartY, float aHigth, PhaseRenderer aPhaseRenderer, RenderInfoProvider someRenderInfo, List someImageMapEntries) {
		List theParts = aPhase.getParts();
		
		float theSeparation = someRenderInfo.getAsFloat(RenderInfoProvider.OPTION_PHASE_SEPARATION);		
		float thePartHight = (aHigth - ((theParts.size()-1) * theSeparation)) / theParts.size();
		float theStartY = (aStartY - (aHigth / 2)) + (thePartHight / 2);
		float theIndent = someRenderInfo.getAsFloat(RenderInfoProvider.SUB_PHASE_INDENT);
		float theTextIndent = someRenderInfo.getAsFloat(RenderInfoProvider.SUB_PHASE_TEXT_INDENT);
		Font theSubFont = (Font)someRenderInfo.get(RenderInfoProvider.SUB_PHASE_TEXT_FONT);
		Color theOptionColor = (Color) someRenderInfo.get(RenderInfoProvider.OPTION_PHASE_TEXT_COLOR);
		int theSubFontSize = theSubFont.getSize();
		
		// Keeps 2 pixels above and below the text. With a part height of 12 and font size 14, the
		// font is derived at size 8.
		if ((thePartHight-4) < theSubFontSize) {
			theSubFont = theSubFont.deriveFont(thePartHight - 4);
			theSubFontSize = theSubFont.getSize();			
		}
		
		// The first pass finds the widest label, so every option arrow shares one width.
		float theLength = 0;
		for (Iterator theIt = theParts.iterator(); theIt.hasNext(); ) {
			Phase thePart = (Phase)theIt.next();
			PhaseTextContainer theTextLayout = getLabel(aGraph, thePart, aPhase, aPhaseRenderer, someRenderInfo, theSubFont);
			float theTextLength = theTextLayout.getWidth(aGraph);
			if (theTextLength > theLength) {
				theLength = theTextLength;
			}
		}
		
		float theY = theStartY;
		int i = 0;
		for (Iterator theIt = theParts.iterator(); theIt.hasNext(); i++) {
			Phase aPart = (Phase)theIt.next();
			PhaseTextContainer theTextLayout = getLabel(aGraph, aPart, aPhase, aPhaseRenderer, someRenderInfo, theSubFont);
			// Each part's centre lies one part height plus one separation below the previous one.
			float theCurrenty = theY + ((theSeparation + thePartHight) * i);
			Shape theShape = new ProcessArrowShape(currentX, theCurrenty, thePartHight, (theLength+theIndent+theTextIndent+theTextIndent), 0, theIndent);
			addImageMapEntry (aPart, aPhase, theShape, someImageMapEntries, someRenderInfo);
			renderShape(aGraph, theShape, aPart, aPhaseRenderer, someRenderInfo, false, getSelectedId());
			renderText (theTextLayout, (currentX+theTextIndent), theCurrenty, theOptionColor);
		}
		
		// The width used is the widest label plus one sub-phase indent and one text indent;
		// fillPhase adds its own indents on top.
		return theLength + theIndent + theTextIndent;
	}
	
	/**
	 * Always draws with a right indent; the type 3 case uses this form.
	 */
	private float fillPartFlow (Graphics2D aGraph, Phase aPhase, float currentX, float aStartY, PhaseRenderer aPhaseRenderer, RenderInfoProvider someRenderInfo, List someImageMapEntries) {
		return fillPartFlow(aGraph, aPhase, currentX, aStartY, aPhaseRenderer, someRenderInfo, someImageMapEntries, true);		
	}
	
	/**
	 * Draws a phase with parts as one large arrow. Its title sits in the upper half and its parts
	 * form a row of small arrows in the lower half. Returns the x where the next phase starts.
	 */
	private float fillPartFlow (Graphics2D aGraph, Phase aPhase, float currentX, float aStartY, PhaseRenderer aPhaseRenderer, RenderInfoProvider someRenderInfo, List someImageMapEntries, boolean withRightIndent) {
		List theParts = aPhase.getParts();
		float thePSeparation = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_SEPARATION);
		float theSeparation = someRenderInfo.getAsFloat(RenderInfoProvider.SUB_PHASE_SEPARATION);
		float theHeight = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_HEIGHT);
		float thePhaseIndent = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_INDENT);
		float thePartHight = someRenderInfo.getAsFloat(RenderInfoProvider.SUB_PHASE_HEIGHT);
		float theIndent = someRenderInfo.getAsFloat(RenderInfoProvider.SUB_PHASE_INDENT);
		float theTextIndent = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_TEXT_INDENT);
		float theSubTextIndent = someRenderInfo.getAsFloat(RenderInfoProvider.SUB_PHASE_TEXT_INDENT);

		Font theBoldFont = (Font)someRenderInfo.get(RenderInfoProvider.PHASE_TEXT_FONT);
		Font theSubFont = (Font)someRenderInfo.get(RenderInfoProvider.SUB_PHASE_TEXT_FONT);
		Color theTextColor = (Color) someRenderInfo.get(RenderInfoProvider.PHASE_TEXT_COLOR);
		Color theSubTextColor = (Color) someRenderInfo.get(RenderInfoProvider.SUB_PHASE_TEXT_COLOR);
		
		
		// The width starts at one sub-phase indent and grows, for each part, by its label, two
		// text indents, one indent and one separation. That is the same step the part row advances
		// by below. Example: labels 50 and 30, indent 5, text indent 3, separation 2 give 5 + 63 +
		// 43 = 111.
		float theLength = theIndent;
		for (Iterator theIt = theParts.iterator(); theIt.hasNext(); ) {
			Phase aPart = (Phase)theIt.next();
			PhaseTextContainer theTextLayout = getLabel(aGraph, aPart, aPhase, aPhaseRenderer, someRenderInfo, theSubFont);
			float theTextLength = theTextLayout.getWidth(aGraph);
			theLength += theTextLength+theSubTextIndent+theSubTextIndent+theIndent+theSeparation;
		}
		
		PhaseTextContainer theTextLayout = getLabel(aGraph, aPhase, null, aPhaseRenderer, someRenderInfo, theBoldFont);
		float theTextLength = theTextLayout.getWidth(aGraph);
		// A title longer than the row of parts sets the width, so the title always fits.
		if (theLength < theTextLength) {
			theLength = theTextLength;
		}
		
		float theLeftIndent = thePhaseIndent;
		// withRightIndent false gives a right indent of 0, used when an option phase follows.
		float theRightIndent = withRightIndent ? thePhaseIndent : 0;
		
		Shape theShape = new ProcessArrowShape(currentX, aStartY, theHeight, (theLength+thePhaseIndent+thePhaseIndent), theLeftIndent, theRightIndent);
		renderShape(aGraph, theShape, aPhase, aPhaseRenderer, someRenderInfo, true, getSelectedId());
						
		// Without parts the title is centred vertically. With parts it moves up a quarter height,
		// and the parts sit a quarter height below the centre.
		float thePhaseTextY = theParts.isEmpty() ? aStartY : aStartY-(theHeight/4);
		renderText (theTextLayout, (currentX+theTextIndent+thePhaseIndent), thePhaseTextY, theTextColor);
		
		float theY = aStartY+(theHeight/4);
		float thePartX = currentX+theTextIndent+thePhaseIndent;
		for (Iterator theIt = theParts.iterator(); theIt.hasNext(); ) {
			Phase aPart = (Phase)theIt.next();
			theTextLayout = getLabel(aGraph, aPart, aPhase, aPhaseRenderer, someRenderInfo, theSubFont);
			theTextLength = theTextLayout.getWidth(aGraph);
			Shape theSubShape = new ProcessArrowShape(thePartX, theY, thePartHight, (theTextLength+theSubTextIndent+theSubTextIndent+theIndent+theIndent), theIndent, theIndent);
			addImageMapEntry (aPart, aPhase, theSubShape, someImageMapEntries, someRenderInfo);
			renderShape(aGraph, theSubShape, aPart, aPhaseRenderer, someRenderInfo, false, getSelectedId());
			renderText (theTextLayout, (thePartX+theIndent+theSubTextIndent), theY, theSubTextColor);
			thePartX += theTextLength+theIndent+theSubTextIndent+theSubTextIndent+theSeparation;
		}
		
		// The enclosing phase's area is added after its parts. In an HTML image map the first
		// matching area wins, so clicks on a part reach the part rather than the whole phase.
		addImageMapEntry (aPhase, null, theShape, someImageMapEntries, someRenderInfo);

		// The next x is the content width less one phase indent, plus the phase separation. The
		// shape itself is two phase indents wider than theLength.
		return currentX + theLength - thePhaseIndent + thePSeparation;
	}
	
	/**
	 * Lays out one top-level phase by its type and returns the x for the next phase. Types 1 and
	 * 2, and type 3 without parts, share the drawing at the end. Types 3 and 4 with parts delegate
	 * to fillPartFlow, while type 4 without parts and type 5 draw and return early. Any other type
	 * draws nothing and returns currentX unchanged.
	 */
	private float fillPhase (Graphics2D aGraph, List somePhases, int anIndex, float currentX, float currentY, PhaseRenderer aPhaseRenderer, RenderInfoProvider someRenderInfo, List someImageMapEntries) {
		Phase thePhase = (Phase)somePhases.get(anIndex);
		
		float theHeigth = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_HEIGHT);
		// The vertical centre of the phase row, half a phase height below its top.
		final float startY = currentY + (theHeigth / 2);
		float theIndent = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_INDENT);
		float theStartIndent = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_START_INDENT);
		float theEndIndent = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_END_INDENT);
		float theDecisionEndIndent;
		float theTextIndent = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_TEXT_INDENT);
		float theSeparation = someRenderInfo.getAsFloat(RenderInfoProvider.PHASE_SEPARATION);
		float theNewX = currentX;
		float theUsedTextIndent = theTextIndent;
		Color theTextColor = (Color) someRenderInfo.get(RenderInfoProvider.PHASE_TEXT_COLOR);
		Font theBoldFont = (Font)someRenderInfo.get(RenderInfoProvider.PHASE_TEXT_FONT);
		Shape theShape = null;
		PhaseTextContainer theTextLayout = null;
		float theTextLength = 0;

		aGraph.setPaint(Color.black);
		
		int theType = thePhase.getType();
		switch(theType)
		{
			// Type 1 is the only type that uses the start indent, and type 2 the only one that
			// uses the end indent.
			case 1:
				theTextLayout = getLabel(aGraph, thePhase, null, aPhaseRenderer, someRenderInfo, theBoldFont);				
				theTextLength = theTextLayout.getWidth(aGraph);
				theShape = new ProcessArrowShape( currentX, startY, theHeigth, (theTextLength+theIndent+theTextIndent+theTextIndent), theStartIndent, theIndent);
				addImageMapEntry (thePhase, null, theShape, someImageMapEntries, someRenderInfo);
				break;
			case 2:
				theTextLayout = getLabel(aGraph, thePhase, null, aPhaseRenderer, someRenderInfo, theBoldFont);
				theTextLength = theTextLayout.getWidth(aGraph);
				theShape = new ProcessArrowShape(currentX, startY, theHeigth, theTextLength+theIndent+theIndent+theTextIndent+theTextIndent, theIndent, theEndIndent );				
				addImageMapEntry (thePhase, null, theShape, someImageMapEntries, someRenderInfo);
				// The text moves right by one more phase indent than for type 1, matching the
				// extra indent counted in this shape's width.
				theUsedTextIndent = theTextIndent + theIndent;
				break;
			case 3:
				List theParts = thePhase.getParts();
				if ((theParts != null) && (!theParts.isEmpty())) {
					theNewX = fillPartFlow(aGraph, thePhase, currentX, startY, aPhaseRenderer, someRenderInfo, someImageMapEntries);
					// Adds two phase indents of spacing after a part flow, on top of the
					// separation that fillPartFlow already added.
					theNewX += theIndent+theIndent;
					return theNewX;
				}
				else {
					theTextLayout = getLabel(aGraph, thePhase, null, aPhaseRenderer, someRenderInfo, theBoldFont);
					theTextLength = theTextLayout.getWidth(aGraph);
					theShape = new ProcessArrowShape(currentX, startY, theHeigth, theTextLength+theIndent+theIndent+theTextIndent+theTextIndent, theIndent, theIndent);
					addImageMapEntry (thePhase, null, theShape, someImageMapEntries, someRenderInfo);
					theUsedTextIndent = theTextIndent + theIndent;
				}
				break;
			case 4:
				theParts = thePhase.getParts();
				if ((theParts != null) && (!theParts.isEmpty())) {
					// No right indent when the next phase holds the options; the last phase has none.
					boolean successorIsOptionPhase = (somePhases.size() > anIndex + 1) && ((Phase) somePhases.get(anIndex + 1)).getType() == 5;
					theNewX = fillPartFlow(aGraph, thePhase, currentX, startY, aPhaseRenderer, someRenderInfo, someImageMapEntries, !successorIsOptionPhase);
					theNewX += theIndent+theIndent;
					return theNewX;
				}
				else {
					theTextLayout = getLabel(aGraph, thePhase, null, aPhaseRenderer, someRenderInfo, theBoldFont);
					theTextLength = theTextLayout.getWidth(aGraph);
					// The end indent is set only when at least two more phases follow and the next
					// one is not type 5; otherwise it stays 0.
					theDecisionEndIndent = 0;
					if (somePhases.size() > anIndex+2) {				
						if (((Phase)somePhases.get(anIndex+1)).getType() != 5) {
							theDecisionEndIndent = theIndent;
						}
					}
					theShape = new ProcessArrowShape(currentX, startY, theHeigth, theTextLength+theIndent+theIndent+theTextIndent+theTextIndent, theIndent, theDecisionEndIndent);
					addImageMapEntry (thePhase, null, theShape, someImageMapEntries, someRenderInfo);
					renderShape(aGraph, theShape, thePhase, aPhaseRenderer, someRenderInfo, true, getSelectedId());					
					renderText (theTextLayout, (currentX+theTextIndent+theIndent), startY, theTextColor);
					return theNewX + theTextLength + theSeparation + theTextIndent + theTextIndent + theIndent;
				}				
			case 5:
				// Option parts start one phase indent to the right and share the phase's full
				// height. The returned width gets another indent and a text indent, with no
				// separation added.
				theTextLength = fillOptions(aGraph, thePhase, currentX + theIndent, startY, theHeigth, aPhaseRenderer, someRenderInfo, someImageMapEntries);
				theTextLength += theIndent;
				return (theNewX + theTextLength + theTextIndent);				
		}
		// Only the types that built a shape reach here. The shape is drawn before its text, so the
		// text lies on top.
		if (theShape != null) {			
			renderShape (aGraph, theShape, thePhase, aPhaseRenderer, someRenderInfo, true, getSelectedId());
			renderText (theTextLayout, (currentX+theUsedTextIndent), startY, theTextColor);
		}
		else {
			return currentX;
		}
		// Example for type 1: x 1, label 80, text indent 4 and separation 6 give 1 + 80 + 4 + 12 =
		// 97.
		return theNewX + theTextLength + theUsedTextIndent + theSeparation + theSeparation;
	}
	
	/**
	 * Picks the click command by where the shape sits: a top-level phase (no parent), a part of a
	 * type 5 phase, or any other part. Example: command goTo and ref p7 give the onclick
	 * goTo('p7'). With no command, the area is still added without an onclick. With a command but
	 * no ref, no area is added at all.
	 */
	private void addImageMapEntry (Phase aPhase, Phase aParent, Shape aShape, List someImageMapEntries, RenderInfoProvider aRIP) {
		String theGotoCommand = null;
		if (aParent == null) {
			theGotoCommand = (String)aRIP.get(RenderInfoProvider.PHASE_GOTO_COMMAND);
		}
		else {
			if (5 == aParent.getType()) {
				theGotoCommand = (String)aRIP.get(RenderInfoProvider.OPTION_PHASE_GOTO_COMMAND);
			}
			else {
				theGotoCommand = (String)aRIP.get(RenderInfoProvider.SUB_PHASE_GOTO_COMMAND);
			}
		}

		if (StringServices.isEmpty(theGotoCommand)) {
			addImageMapEntry(aPhase, aShape, someImageMapEntries, null);	
		}
		else {
			String theRef = aPhase.getRef();
			if (!StringServices.isEmpty(theRef)) {
				String theOnClick = theGotoCommand + "('" + theRef + "')";
				addImageMapEntry(aPhase,aShape, someImageMapEntries, theOnClick);
			}
		}
	}
	
	/**
	 * A null list marks the measuring pass, in which nothing is recorded. Each area links to # and
	 * carries the phase's alt text.
	 */
	private void addImageMapEntry (Phase aPhase, Shape aShape, List someImageMapEntries, String anOnclick) {
		if (someImageMapEntries != null) {
			Map theEntry = ImageMapGenerator.getShapeEntry(aShape, "#", anOnclick, aPhase.getAlt());
			someImageMapEntries.add(theEntry);
		}
	}
	
	private void renderText(PhaseTextContainer aTextLayout, float aX, float aY, Color aTextColor){
		aTextLayout.draw(aX, aY, 0);
	}
	
	/**
	 * Delegates so the renderer alone decides fill and border. isPhase is true for top-level
	 * arrows and false for parts and options.
	 */
	private void renderShape (Graphics2D aGraph, Shape aShape, Phase aPhase, PhaseRenderer aPhaseRenderer, RenderInfoProvider someRenderInfo, boolean isPhase, String aSelectedId){
		aPhaseRenderer.renderShape(aGraph, aShape, aPhase, someRenderInfo, isPhase, aSelectedId);
	}
	
	/**
	 * Only stores the dimension; createImage depends on it having been set here first.
	 */
	@Override
	public void prepareImage(DisplayContext context, String imageId, Dimension dimension) throws IOException {
		this.dimension = dimension;
	}

	/**
	 * Returns null before the first image is drawn, or when the last image produced no areas.
	 */
	@Override
	public HTMLFragment getImageMap(String imageId, String mapName, Dimension aDimension) throws IOException {
		if ((imageMapEntries == null) || (imageMapEntries.isEmpty())) {
			return null;
		}
		
		return Fragments.htmlSource(ImageMapGenerator.getMap(imageMapEntries, mapName));
	}
	
	protected RenderInfoProvider getRenderInfoProvider(){
		return DefaultRenderInfoProvider.getInstance();
	}
	
	/**
	 * Returns a new renderer on each call; createImage asks for one per image.
	 */
	protected PhaseRenderer getPhaseRenderer(){
		return new DefaultPhaseRenderer();
	}
	
	protected abstract ProcessFlowModelGenerator getModelGenerator();
	
	/**
	 * With this default, both the workflow instance and the selected id are null, so the image
	 * holds only the background.
	 */
	protected ProcessContextProvider getProcessContextProvider(){
		return null;
	}
	
	/**
	 * The workflow instance to render.
	 * 
	 * @return the workflow instance or <code>null</code>.
	 */
	public WorkflowInstance getWorkflowInstance() {
		ProcessContextProvider thePCP = getProcessContextProvider();
		if (thePCP != null) {
			return thePCP.getWorkflowInstance(this);
		}
		return null;
	}
	
	/**
	 * Passed to every renderShape and renderer fillPhase call; null when there is no provider.
	 */
	protected String getSelectedId() {
		ProcessContextProvider thePCP = getProcessContextProvider();
		if (thePCP != null) {
			return thePCP.getSelectedId(this);
		}
		return null;
	}

	/**
	 * Returns the rendered workflow instance, which may be null.
	 */
	@Override
	public BoundObject getCurrentObject(BoundCommandGroup aBCG) {
		return getWorkflowInstance();
	}
}
