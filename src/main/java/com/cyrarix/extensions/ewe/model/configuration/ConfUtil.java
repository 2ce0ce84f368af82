package com.cyrarix.extensions.ewe.model.configuration;

import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

/**
 * Access to single values of the configuration of a deployed workflow.
 */
public final class ConfUtil {

	private ConfUtil() {
	}

	/**
	 * Returns the workflow-level configuration value of the given key, or <code>null</code>.
	 */
	public static String getProcessConf(Workflow aWorkflow, String aKey) {
		return aWorkflow.getConfiguration().getConfig().get(aKey);
	}

	/**
	 * Returns the configuration value of the given key for the given activity of the workflow of
	 * the given instance, or <code>null</code>.
	 */
	public static String getActivityConf(WorkflowInstance anInstance, String anActivityId, String aKey) {
		return anInstance.getWorkflow().getConfiguration().getActivityConfig(anActivityId).get(aKey);
	}

}
