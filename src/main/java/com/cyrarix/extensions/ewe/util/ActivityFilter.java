package com.cyrarix.extensions.ewe.util;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Removes the worklist entries of one activity from a {@link WorklistEntryFilter}'s result.
 */
public class ActivityFilter implements Serializable {

	/**
	 * Presence flag of the activity filters in a request.
	 */
	public static final String C_FILTER_ACTIVITY = "C_filterActivity";

	/**
	 * Request parameter with the ids of the activities to hide (one value each).
	 */
	public static final String FILTER_ACTIVITY = "filterActivity";

	private final String activityId;

	public ActivityFilter(String anActivityId) {
		activityId = anActivityId;
	}

	/**
	 * Creates one filter per activity id given in the request, when {@link #C_FILTER_ACTIVITY}
	 * is present.
	 */
	public static Collection<ActivityFilter> createFromRequest(HttpServletRequest aRequest) {
		Collection<ActivityFilter> theResult = new ArrayList<>();
		Map<String, String[]> theParameters = aRequest.getParameterMap();
		String[] theIds = theParameters.get(FILTER_ACTIVITY);
		if (theParameters.get(C_FILTER_ACTIVITY) != null && theIds != null) {
			for (String theId : theIds) {
				theResult.add(new ActivityFilter(theId));
			}
		}
		return theResult;
	}

	/**
	 * Whether the given entry is to be removed, i.e. belongs to the activity of this filter.
	 */
	public boolean filter(WorklistEntry anEntry) {
		return activityId.equals(anEntry.getWorkflowProcessActivity().getModel().getId());
	}

}
