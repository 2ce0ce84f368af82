package com.cyrarix.extensions.ewe.layout.inbox;

import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.layout.LabelProvider;

/**
 * Labels a {@link WorkflowInstance} by the version of its workflow.
 */
public class WorkflowInstanceResourceProvider implements LabelProvider {

	/**
	 * Labels with the workflow name followed by the version, e.g. "Order 2".
	 */
	public static final WorkflowInstanceResourceProvider INSTANCE_WITH_NAME = new WorkflowInstanceResourceProvider();

	private WorkflowInstanceResourceProvider() {
		// Shared instance only.
	}

	@Override
	public String getLabel(Object anObject) {
		WorkflowInstance theWFI = (WorkflowInstance) anObject;
		return theWFI.getWorkflow().getName() + " " + theWFI.getVersion();
	}
}
