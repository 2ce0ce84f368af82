package com.cyrarix.extensions.ewe.layout.util;

import com.cyrarix.extensions.ewe.WorkflowServices;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

/**
 * Derives the worklist entry, workflow process and workflow instance from a component model,
 * which is either a {@link WorklistEntry} or a {@link WorkflowInstance}. Any other model gives
 * <code>null</code>.
 */
public class ModelResolver {

	/**
	 * The entry itself, or the entry of the single running activity of an instance;
	 * <code>null</code> if there is none.
	 */
	public static WorklistEntry getWorklistEntry(Object aModel) {
		if (aModel instanceof WorklistEntry) {
			return (WorklistEntry) aModel;
		}
		WorkflowProcess theProcess = getWorkflowProcess(aModel);
		if (theProcess == null) {
			return null;
		}
		WorkflowProcessActivity theActivity = WorkflowServices.getSingleRunningActivity(theProcess);
		return theActivity == null ? null : new WorklistEntry(theActivity);
	}

	/**
	 * The process of the entry or of the instance.
	 */
	public static WorkflowProcess getWorkflowProcess(Object aModel) {
		if (aModel instanceof WorklistEntry) {
			return ((WorklistEntry) aModel).getWorkflowProcess();
		}
		if (aModel instanceof WorkflowInstance) {
			return ((WorkflowInstance) aModel).getWorkflowProcess();
		}
		return null;
	}

	/**
	 * The instance itself, or the instance of the entry's process.
	 */
	public static WorkflowInstance getWorkflowInstance(Object aModel) {
		if (aModel instanceof WorkflowInstance) {
			return (WorkflowInstance) aModel;
		}
		if (aModel instanceof WorklistEntry) {
			return ((WorklistEntry) aModel).getWorkflowProcess().getWorkflowInstance();
		}
		return null;
	}
}
