package com.cyrarix.extensions.ewe.util;

import java.util.Map;

/**
 * Flags of the configuration of an activity.
 */
public final class ActivityBasedParameterConfig {

	/**
	 * Activity configuration key: "true" shows an automatic activity in worklists.
	 */
	public static final String WORKLIST_RELEVANT = "worklistRelevant";

	private ActivityBasedParameterConfig() {
	}

	/**
	 * Whether the given activity configuration (may be <code>null</code>) marks the activity as
	 * relevant for worklists.
	 */
	public static boolean isWorklistrelevant(Map<String, String> anActivityConf) {
		return anActivityConf != null && Boolean.parseBoolean(anActivityConf.get(WORKLIST_RELEVANT));
	}

}
