package com.cyrarix.extensions.ewe.util;

import com.cyrarix.basic.Logger;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the texts of a workflow version are available.
 */
public final class I18NPing {

	private I18NPing() {
	}

	/**
	 * Logs a warning naming the workflow and activities that have no name in the current language.
	 */
	public static void pingI18N(EWEWorkflow aWorkflow) {
		String theKey = aWorkflow.getResourceKey();
		List<String> theMissing = new ArrayList<>();
		theMissing.add(aWorkflow.getId());
		theMissing.addAll(aWorkflow.getActivities().keySet());
		theMissing.removeIf(theId -> ResourceHelper.getText(ResourceHelper.getNameKeyFor(theKey, theId)) != null);
		if (!theMissing.isEmpty()) {
			Logger.warn("No names for " + theMissing + " in workflow " + theKey, I18NPing.class);
		}
	}
}
