package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders the agenda of a workflow instance in the order its activities were created. Activities
 * without a run yet come last; equal times are ordered by activity id, so two activities of one
 * agenda never compare as equal.
 */
public class ActivityComparator implements Comparator<WorkflowProcessActivity> {

	/**
	 * @param aWFI
	 *        The instance whose agenda is sorted.
	 */
	public ActivityComparator(WorkflowInstance aWFI) {
	}

	@Override
	public int compare(WorkflowProcessActivity aFirst, WorkflowProcessActivity aSecond) {
		Date theFirst = getTimeCreated(aFirst);
		Date theSecond = getTimeCreated(aSecond);
		if (theFirst != null && theSecond != null) {
			int theResult = theFirst.compareTo(theSecond);
			if (theResult != 0) {
				return theResult;
			}
		}
		else if (theFirst != theSecond) {
			return (theFirst == null) ? 1 : -1;
		}
		return aFirst.getModel().getId().compareTo(aSecond.getModel().getId());
	}

	private static Date getTimeCreated(WorkflowProcessActivity anActivity) {
		return anActivity.getInstances().isEmpty() ? null : anActivity.getTimeCreated();
	}
}
