package com.cyrarix.extensions.ewe.model;

import com.cyrarix.extensions.ewe.wrap.Workflow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link Configuration} of a workflow version. {@link #storeConfigurations} keeps it in the
 * attribute {@link #ATTRIBUTE} of the {@link Workflow} wrapper, where
 * {@link Workflow#getConfiguration()} reads it.
 */
public class ConfigurationImpl implements Configuration {

	/** Name of the wrapper attribute holding the configuration. */
	public static final String ATTRIBUTE = "configuration";

	private final Map<String, String> config;

	private final Map<String, Map<String, String>> actorConfs;

	private final Map<String, Map<String, String>> activityConfs;

	private final Map<String, Map<String, String>> performerConfs;

	/**
	 * Creates a configuration from the given maps; <code>null</code> stands for an empty map.
	 */
	public ConfigurationImpl(Map<String, String> aConfig, Map<String, Map<String, String>> someActorConfs,
			Map<String, Map<String, String>> someActivityConfs, Map<String, Map<String, String>> somePerformerConfs) {
		config = copy(aConfig);
		actorConfs = copy(someActorConfs);
		activityConfs = copy(someActivityConfs);
		performerConfs = copy(somePerformerConfs);
	}

	private static <K, V> Map<K, V> copy(Map<K, V> aMap) {
		return aMap == null ? new HashMap<>() : new HashMap<>(aMap);
	}

	/**
	 * Stores the given configurations at the given workflow wrapper.
	 */
	public static void storeConfigurations(Workflow aWorkflow, Map<String, String> aWorkflowConf,
			Map<String, Map<String, String>> someActorConfs, Map<String, Map<String, String>> someActivityConfs,
			Map<String, Map<String, String>> somePerformerConfs) {
		aWorkflow.setValue(ATTRIBUTE, new ConfigurationImpl(aWorkflowConf, someActorConfs, someActivityConfs, somePerformerConfs));
	}

	@Override
	public Map<String, String> getConfig() {
		return config;
	}

	@Override
	public Map<String, String> getActivityConfig(String anActivityId) {
		Map<String, String> theConf = activityConfs.get(anActivityId);
		return theConf == null ? Collections.<String, String> emptyMap() : theConf;
	}

	@Override
	public Map<String, String> getActorConfig(String anActorId) {
		return actorConfs.get(anActorId);
	}
}
