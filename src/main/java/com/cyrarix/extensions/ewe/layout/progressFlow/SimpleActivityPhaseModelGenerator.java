/*
 * Builds the ordered list of Phase entries shown in a process flow for one workflow instance. A
 * start phase, drawn in the completed color, comes first. Then comes one phase per agenda
 * activity, in the order set by ActivityComparator, skipping the start and end activities. Only
 * while the process is running, a pending "..." phase follows, and the end phase comes last. All
 * colors are read from the given render info provider by key, and names and descriptions come from
 * ResourceHelper for the workflow model.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.configuration.ConfUtil;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SimpleActivityPhaseModelGenerator implements ProcessFlowModelGenerator {

	@Override
	public List getPhases(WorkflowInstance aWFI, RenderInfoProvider aRenderInfoProvider, String aSelectedId) {
		List theResult = new ArrayList();
		WorkflowProcess theProcess = aWFI.getWorkflowProcess();
		EWEWorkflow theEWEWorkflow = theProcess.getModel();
		
		// Each value is cast to Color, so each key must hold a Color or be absent;
		// RenderInfoProviderFactory in this document fills all four keys, falling back to green,
		// green, gray and yellow.
		Color theCompletedColor = (Color)aRenderInfoProvider.get("pColorCompleted");
		Color theRunningColor   = (Color)aRenderInfoProvider.get("pColorRunning");
		Color theFutureColor    = (Color)aRenderInfoProvider.get("pColorPending");
		Color theDecisionColor  = (Color)aRenderInfoProvider.get("pColorOption");
		
		Map theActivities = theEWEWorkflow.getActivities();
		Activity theActivity = (Activity)theActivities.get("StartActivity");

		// The start phase always carries no ID and the completed color, whatever the process
		// state.
		theResult.add(new Phase(1, null,
								ResourceHelper.getNameFor(theEWEWorkflow, theActivity),
								ResourceHelper.getDescriptionFor(theEWEWorkflow, theActivity),
								null, theCompletedColor));
		
		// A TreeSet keeps only one of any agenda entries the comparator ranks as equal, and
		// iterating it yields them in comparator order.
		Collection theSortedActivities = new TreeSet(new ActivityComparator(aWFI));
		theSortedActivities.addAll(theProcess.getAgenda());
		for (Iterator theIt = theSortedActivities.iterator(); theIt.hasNext(); ) {
			WorkflowProcessActivity theWPA   = (WorkflowProcessActivity) theIt.next();
			Activity                theCurrent = theWPA.getModel();
			String                  theID      = theCurrent.getId();
			if ("StartActivity".equals(theID) || "EndActivity".equals(theID)) continue;

			String theName        = ResourceHelper.getNameFor(theEWEWorkflow, theCurrent);
			String theDescription = ResourceHelper.getDescriptionFor(theEWEWorkflow, theCurrent);
			Color theColor;
			// Routing activities (mode 7) that are not worklist relevant are shown
			// as unnamed decision phases without an ID.
			boolean isWorklistrelevant = false;
			
			// Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
			// setting counts as not worklist relevant.
			isWorklistrelevant = Boolean.valueOf(ConfUtil.getActivityConf(aWFI, theCurrent.getId(), "worklistRelevant")).booleanValue();

			if (!isWorklistrelevant && theCurrent.getMode() == 7) {
				theName        = " ";
				theColor       = theDecisionColor;
				theID          = null;
			} else {
				// Any other activity keeps its own ID and name and is colored by whether it is
				// completed.
				theColor = theWPA.isCompleted() ? theCompletedColor : theRunningColor;
			}
			theResult.add(new Phase(3, null, theName, theDescription, theID, theColor));
		}
		
		Activity theEndActivity = (Activity) theActivities.get("EndActivity");
		Color theEndColor;
		// Only a running process adds the pending "..." phase and draws the end phase as pending.
		// Every other state draws the end as completed.
		if(theProcess.getState() == WorkflowProcess.STATE_RUNNING) {
			theEndColor = theFutureColor;
			theResult.add(new Phase(3, null, "...", "...", null, theFutureColor));
		} else {
			theEndColor = theCompletedColor;
		}
		// The end phase always comes last and carries no ID.
		theResult.add(new Phase(2, null,
								ResourceHelper.getNameFor(theEWEWorkflow, theEndActivity),
								ResourceHelper.getDescriptionFor(theEWEWorkflow, theEndActivity),
								null, theEndColor));
		return theResult;
	}
}
