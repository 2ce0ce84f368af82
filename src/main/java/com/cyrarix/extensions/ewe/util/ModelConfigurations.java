package com.cyrarix.extensions.ewe.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The configurations of a workflow definition, as given by its <code>configs</code> elements:
 * that of the workflow, and those of its actors, activities and performers by the id of the actor
 * or activity.
 */
public class ModelConfigurations {

	private final Map<String, String> workflowConf = new HashMap<>();

	private final Map<String, Map<String, String>> actorConfs = new HashMap<>();

	private final Map<String, Map<String, String>> activityConfs = new HashMap<>();

	private final Map<String, Map<String, String>> performerConfs = new HashMap<>();

	public Map<String, String> getWorkflowConf() {
		return workflowConf;
	}

	public Map<String, Map<String, String>> getActorConfs() {
		return actorConfs;
	}

	public Map<String, Map<String, String>> getActivityConfs() {
		return activityConfs;
	}

	public Map<String, Map<String, String>> getPerformerConfs() {
		return performerConfs;
	}
}
