package com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment;

import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;

/**
 * An entry of a worklist: a view on one {@link WorkflowProcessActivity}. It keeps no copy of the
 * activity's state, so every getter reads the current (possibly transient) state.
 */
public class WorklistEntry {

	private final WorkflowProcessActivity activity;

	public WorklistEntry(WorkflowProcessActivity anActivity) {
		activity = anActivity;
	}

	public WorkflowProcessActivity getWorkflowProcessActivity() {
		return activity;
	}

	public WorkflowProcess getWorkflowProcess() {
		return activity.getProcess();
	}

	/**
	 * The id of the workflow instance the process belongs to.
	 */
	public TLID getInstanceID() {
		return getWorkflowProcess().getInstanceId();
	}

	/**
	 * The lock (assigned user) of the current run, <code>null</code> when unlocked.
	 */
	public String getLockId() {
		return activity.getLastInstance().getLockId();
	}

	public String getWorkflowID() {
		return getWorkflowProcess().getModel().getId();
	}

	public String getWorkflowVersion() {
		return getWorkflowProcess().getModel().getVersion();
	}

	public String getActorID() {
		return activity.getModel().getActorId();
	}

	/**
	 * The state of the activity, see WorkflowProcessActivity.STATE_...
	 */
	public int getState() {
		return activity.getState();
	}

	/**
	 * The time in milliseconds since the current run was created.
	 */
	public long getAge() {
		return System.currentTimeMillis() - activity.getTimeCreated().getTime();
	}

	@Override
	public boolean equals(Object anObject) {
		return anObject instanceof WorklistEntry && ((WorklistEntry) anObject).activity == activity;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(activity);
	}
}
