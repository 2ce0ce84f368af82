package com.cyrarix.extensions.ewe.util;

import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;

/**
 * Model of a page showing the result of a performer for an activity.
 */
public class PerformerResultModel {

	private final WorkflowProcessActivity activity;

	public PerformerResultModel(WorkflowProcessActivity anActivity) {
		activity = anActivity;
	}

	/**
	 * The activity that was performed.
	 */
	public WorkflowProcessActivity getActivity() {
		return activity;
	}

}
