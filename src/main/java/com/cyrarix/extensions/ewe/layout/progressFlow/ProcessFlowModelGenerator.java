package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.util.List;

/**
 * Builds the phases drawn by the {@link ProgressFlowImageComponent}.
 */
public interface ProcessFlowModelGenerator {

	/**
	 * @param aWFI
	 *        The workflow instance to show.
	 * @param aRenderInfoProvider
	 *        The styles, e.g. the phase colours.
	 * @param aSelectedId
	 *        The ref of the selected phase, may be <code>null</code>.
	 * @return The {@link Phase}s in drawing order.
	 */
	List getPhases(WorkflowInstance aWFI, RenderInfoProvider aRenderInfoProvider, String aSelectedId);
}
