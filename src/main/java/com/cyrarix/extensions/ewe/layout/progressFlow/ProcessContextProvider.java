package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

/**
 * Gives a {@link ProgressFlowImageComponent} the workflow instance to draw and the selected phase.
 */
public interface ProcessContextProvider {

	/**
	 * @return The workflow instance to draw, or <code>null</code>.
	 */
	WorkflowInstance getWorkflowInstance(ProgressFlowImageComponent aComponent);

	/**
	 * @return The ref of the selected phase (an activity id), or <code>null</code>.
	 */
	String getSelectedId(ProgressFlowImageComponent aComponent);
}
