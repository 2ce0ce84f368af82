/*
 * Exposes read-only values of a workflow instance to the layout, keyed by property name. getValue
 * casts the object to WorkflowInstance and requires an attached workflow process before anything
 * else. It then compares the property against the constants: running-activity properties are built
 * from the process agenda, other known keys read the instance or process directly, and any other
 * key goes to the generic WrapperAccessor. INSTANCE is a shared singleton, which works because the
 * class keeps no per-object state.
 */
package com.cyrarix.extensions.ewe.accessor;

import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.wrap.WrapperAccessor;
import com.cyrarix.layout.Accessor;
import com.cyrarix.layout.ReadOnlyAccessor;

import java.util.Collection;
import java.util.TreeSet;

/**
 * This {@link Accessor} provides access to the workflows attributes displayed in the Layout
 * controlled by the configuration.
 * 
 */
public class WorkflowInstanceAccessor extends ReadOnlyAccessor<Object> {

	public static final Accessor INSTANCE = new WorkflowInstanceAccessor();

	/*
	 * Different properties that refer to different aspects of the wrapped workflow
	 * instance.
	 */
	public static final String PROPERTY_NAME_STATE = "workflowState";// $NON-NLS-1$
	public static final String PROPERTY_NAME_ACTIVITYS = "activities";// $NON-NLS-1$
	public static final String PROPERTY_NAME_WORKFLOW_NAME = "workflowName";// $NON-NLS-1$
	public static final String PROPERTY_NAME_WORKFLOW_TASK = "workflowTask";// $NON-NLS-1$
	public static final String PROPERTY_NAME_PROCESS_ID = "processId";// $NON-NLS-1$

	public static final String PROPERTY_ID_ACTIVITIES = "activityIDs"; //$NON-NLS-1$
	public static final String PROPERTY_NAME = "workflowLocalizedName"; //$NON-NLS-1$
	public static final String PROPERTY_VERSION = "workflowVersion"; //$NON-NLS-1$
	public static final String PROPERTY_START_DATE = "workflowStartDate"; //$NON-NLS-1$
	public static final String PROPERTY_END_DATE = "workflowEndDate"; //$NON-NLS-1$
	public static final String PROPERTY_DURATION = "workflowDuration"; //$NON-NLS-1$

	@Override
	public Object getValue(Object anObject, String aProperty) {
		WorkflowInstance theWFI = (WorkflowInstance) anObject;

		WorkflowProcess theProcess = theWFI.getWorkflowProcess();

		// Returns null for every property when no process is attached, including properties the
		// final branch would otherwise delegate.
		if (theProcess == null) {// must: registering workflow has no attached
			// process
			return null;

		}

		if (PROPERTY_ID_ACTIVITIES.equals(aProperty)) {
			// TreeSet sorts and drops duplicates, so running activities with ids b, a, b yield "a,
			// b".
			Collection<String> theActivityNames = new TreeSet<>();
			for (WorkflowProcessActivity theWFPA : theProcess.getAgenda()) {
				// Only running activities count; other agenda entries are skipped.
				if (theWFPA.isRunning()) {
					theActivityNames.add(theWFPA.getModel().getId());
				}
			}

			return StringServices.toString(theActivityNames, ", "); //$NON-NLS-1$
		} else if (PROPERTY_NAME_ACTIVITYS.equals(aProperty)) {
			Collection<String> theActivityNames = new TreeSet<>();
			EWEWorkflow theEWEWF = theProcess.getModel();
			for (WorkflowProcessActivity theWFPA : theProcess.getAgenda()) {
				if (theWFPA.isRunning()) {
					// Like the id branch, but collects names resolved through ResourceHelper
					// against the process's workflow model, so two activities sharing a name
					// appear once.
					theActivityNames.add(ResourceHelper.getNameFor(theEWEWF, theWFPA.getModel()));
				}
			}

			return StringServices.toString(theActivityNames, ", "); //$NON-NLS-1$
		} else if (PROPERTY_NAME_STATE.equals(aProperty)) {
			return theWFI.getState();
		} else if (PROPERTY_NAME_WORKFLOW_NAME.equals(aProperty)) {
			return theWFI.getWorkflow().getName();
		} else if (PROPERTY_NAME.equals(aProperty)) {
			EWEWorkflow theEWEWF = theProcess.getModel();
			// No activity is passed here, unlike the activities branch, which resolves a name per
			// activity.
			return ResourceHelper.getNameFor(theEWEWF, null);
		} else if (PROPERTY_NAME_PROCESS_ID.equals(aProperty)) {
			// The numeric id is turned into a decimal string, so id 42 becomes "42".
			return Long.toString(theProcess.getId());
		} else if (PROPERTY_START_DATE.equals(aProperty)) {
			return theWFI.getTimeCreated();
		} else if (PROPERTY_DURATION.equals(aProperty)) {
			return theWFI.getRuntimeDuration();
		} else if (PROPERTY_VERSION.equals(aProperty)) {
			return theWFI.getVersion();
		} else {
			// Any property not matched above is read through the generic wrapper accessor.
			return WrapperAccessor.INSTANCE.getValue(anObject, aProperty);
		}
	}

}
