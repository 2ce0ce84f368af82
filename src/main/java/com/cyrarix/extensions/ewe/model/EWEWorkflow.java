package com.cyrarix.extensions.ewe.model;

import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;
import com.cyrarix.extensions.ewe.wrap.Workflow;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definition of one version of a workflow: its actors, activities and rules.
 */
public class EWEWorkflow {

	private final String id;

	private final String version;

	private final Map<String, Activity> activities = new LinkedHashMap<>();

	private final Map<String, Actor> actors = new LinkedHashMap<>();

	private final byte[] rules;

	private int state;

	private final long updateTimeOut;

	EWEWorkflow(String anId, String aVersion, Collection<Activity> someActivities, Collection<Actor> someActors,
			byte[] someRules, int aState, long anUpdateTimeOut) {
		id = anId;
		version = aVersion;
		for (Activity theActivity : someActivities) {
			activities.put(theActivity.getId(), theActivity);
		}
		for (Actor theActor : someActors) {
			actors.put(theActor.getId(), theActor);
		}
		rules = someRules;
		state = aState;
		updateTimeOut = anUpdateTimeOut;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the activities by their ids.
	 */
	public Map<String, Activity> getActivities() {
		return activities;
	}

	/**
	 * @return the actors by their ids.
	 */
	public Map<String, Actor> getActors() {
		return actors;
	}

	/**
	 * @return the rules zip, holding the rules in an entry ending with <code>kb.xml</code>.
	 */
	public byte[] getRules() {
		return rules;
	}

	/**
	 * @return 2 for the running version, 1 for a version switched off.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets the state, adapts the cache of running versions of the current workflow context and
	 * stores the new state.
	 */
	public void setState(int aState) {
		state = aState;
		EWEDriver.getWorkflowContext().adaptStateCache(this);
		PersistencyManager.storeWorkflow(this);
	}

	public long getUpdateTimeOut() {
		return updateTimeOut;
	}

	/**
	 * @return the wrapper of this workflow version.
	 */
	public Workflow getWorkflow() {
		return (Workflow) Workflow.getInstance(id, version);
	}

	/**
	 * @return the prefix of the resource keys of this workflow version.
	 */
	public String getResourceKey() {
		return ResourceHelper.getResourceKey(id, version);
	}
}
