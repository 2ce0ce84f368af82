/*
 * Filter that accepts only WorkflowProcess objects whose model has the given workflow id and
 * version.
 */
package com.cyrarix.extensions.ewe.attributeSearch.filter;

import com.cyrarix.basic.col.Filter;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;

/**
 * Accepts the {@link WorkflowProcess}es of one workflow id and version.
 */
public class ProcessIdVersionFilter implements Filter<Object> {

	private final String workflowId;

	private final String version;

	public ProcessIdVersionFilter(String aWorkflowId, String aVersion) {
		workflowId = aWorkflowId;
		version = aVersion;
	}

	@Override
	public boolean accept(Object anObject) {
		// Any other object, null included, is rejected.
		if (!(anObject instanceof WorkflowProcess)) {
			return false;
		}
		EWEWorkflow theModel = ((WorkflowProcess) anObject).getModel();
		// Both fields must be non-null, since equals is called on them with the model's id and
		// version.
		return workflowId.equals(theModel.getId()) && version.equals(theModel.getVersion());
	}
}
