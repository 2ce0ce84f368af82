/*
 * Holds one activity run as a triple of process, activity and activity instance. The three values
 * are set once in the constructor, kept in final fields, and this class offers no accessors for
 * them.
 */
package com.cyrarix.extensions.ewe.jworkflow.interfaces.process;

import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivityInstance;

/**
 * One run of an activity in a {@link ProcessTrace}.
 */
public class ProcessDescriptionEntry {

	private final WorkflowProcess process;

	private final WorkflowProcessActivity activity;

	private final WorkflowProcessActivityInstance instance;

	/**
	 * Stores the arguments exactly as given, with no null checks.
	 */
	public ProcessDescriptionEntry(WorkflowProcess aProcess, WorkflowProcessActivity anActivity,
			WorkflowProcessActivityInstance anInstance) {
		process = aProcess;
		activity = anActivity;
		instance = anInstance;
	}
}
