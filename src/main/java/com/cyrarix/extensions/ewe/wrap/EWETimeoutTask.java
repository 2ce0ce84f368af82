package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.thread.ThreadContext;
import com.cyrarix.basic.util.Computation;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.knowledge.objects.KnowledgeAssociation;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.service.Transaction;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.WrapperFactory;
import com.cyrarix.util.sched.task.Task;

import java.util.Date;

/**
 * Timeout of one run of an activity, stored as knowledge object linked to its workflow instance
 * by {@link WorkflowInstance#WORKFLOW_ASSOCIATION}. When due it performs the absolute
 * ("lifetime") or relative ("logtime") timeout of the activity, if that run is still the current
 * one, and deletes itself.
 */
public class EWETimeoutTask extends Wrapper implements Task {

	/**
	 * Type of the knowledge objects of timeout tasks.
	 */
	public static final String OBJECT_NAME = "EWETimeoutTask";

	/**
	 * Mode of an absolute timeout.
	 */
	public static final String MODE_ABSOLUTE = "lifetime";

	private static final String ATTR_ACTIVITY = "activity";

	private static final String ATTR_MODE = "mode";

	private static final String ATTR_COUNT = "count";

	private static final String ATTR_DUE = "due";

	static {
		WrapperFactory.registerWrapperClass(OBJECT_NAME, EWETimeoutTask.class);
	}

	public EWETimeoutTask(KnowledgeObject ko) {
		super(ko);
	}

	/**
	 * Creates, in the current transaction, the timeout task of the given mode for the run of the
	 * given activity after the given number of completions.
	 */
	public static Task create(WorkflowInstance anInstance, String anActivityId, int aCount, String aMode, Date aDue) {
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		KnowledgeObject theKO = theKB.createKnowledgeObject(OBJECT_NAME);
		theKO.setAttributeValue(ATTR_ACTIVITY, anActivityId);
		theKO.setAttributeValue(ATTR_MODE, aMode);
		theKO.setAttributeValue(ATTR_COUNT, aCount);
		theKO.setAttributeValue(ATTR_DUE, aDue.getTime());
		theKB.createAssociation(theKO, anInstance.tHandle(), WorkflowInstance.WORKFLOW_ASSOCIATION);
		return (Task) WrapperFactory.getWrapper(theKO);
	}

	@Override
	public long getNextSchedule() {
		return (Long) getValue(ATTR_DUE);
	}

	@Override
	public void run() {
		ThreadContext.inSystemContext(EWETimeoutTask.class, new Computation<Void>() {
			@Override
			public Void run() {
				Transaction theTX = getKnowledgeBase().beginTransaction();
				try {
					execute();
					theTX.commit();
				} catch (Exception ex) {
					Logger.error("Timeout " + EWETimeoutTask.this + " failed.", ex, EWETimeoutTask.class);
					theTX.rollback();
				}
				return null;
			}
		});
	}

	/**
	 * Deletes this task and performs the timeout if its run is still the current one.
	 */
	void execute() throws Exception {
		WorkflowProcessActivity theActivity = null;
		for (KnowledgeAssociation theLink : tHandle().getOutgoingAssociations(WorkflowInstance.WORKFLOW_ASSOCIATION)) {
			WorkflowInstance theInstance = (WorkflowInstance) WrapperFactory.getWrapper(theLink.getDestinationObject());
			theActivity = theInstance.getWorkflowProcess().getActivity((String) getValue(ATTR_ACTIVITY));
		}
		boolean isCurrent = isCurrentRun(theActivity);
		String theMode = (String) getValue(ATTR_MODE);
		deleteKnowledgeObject();
		if (isCurrent) {
			WorklistEntry theEntry = new WorklistEntry(theActivity);
			if (MODE_ABSOLUTE.equals(theMode)) {
				EWEDriver.getInstance().executeAbsoluteTimeoutActivity(theEntry);
			} else {
				EWEDriver.getInstance().executeRelativeTimeoutActivity(theEntry);
			}
		}
	}

	/**
	 * Whether the given activity (may be <code>null</code>) is still in the run this task was
	 * made for.
	 */
	boolean isCurrentRun(WorkflowProcessActivity anActivity) {
		return anActivity != null && anActivity.isRunning() && anActivity.getCount() == (Integer) getValue(ATTR_COUNT);
	}

}
