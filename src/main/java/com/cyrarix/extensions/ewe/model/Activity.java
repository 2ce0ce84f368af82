package com.cyrarix.extensions.ewe.model;

import java.util.List;
import java.util.Set;

/**
 * An activity of a workflow definition.
 */
public class Activity {

	private final String id;

	private final String actorId;

	private final List<ActivityParameter> input;

	private final List<ActivityParameter> output;

	private final List<ActivityPerformer> performers;

	private final int mode;

	private final Set<String> dependency;

	Activity(String anId, String anActorId, List<ActivityParameter> someInput, List<ActivityParameter> someOutput,
			List<ActivityPerformer> somePerformers, int aMode, Set<String> aDependency) {
		id = anId;
		actorId = anActorId;
		input = someInput;
		output = someOutput;
		performers = somePerformers;
		mode = aMode;
		dependency = aDependency;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the id of the responsible actor, may be <code>null</code>.
	 */
	public String getActorId() {
		return actorId;
	}

	/**
	 * @return 1 for an interactive, 7 for an automatic activity.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @return the ids of the activities that must all have completed before this one runs.
	 */
	public Set<String> getDependency() {
		return dependency;
	}

	public List<ActivityParameter> getInput() {
		return input;
	}

	public List<ActivityParameter> getOutput() {
		return output;
	}

	/**
	 * @return the performers; the list may hold <code>null</code> entries.
	 */
	public List<ActivityPerformer> getPerformers() {
		return performers;
	}

	/**
	 * @return the standard performer (type 0), or <code>null</code>.
	 */
	public ActivityPerformer getPerformer() {
		return getPerformer(0);
	}

	/**
	 * @return the absolute timeout performer (type 1), or <code>null</code>.
	 */
	public ActivityPerformer getAbsTOPerformer() {
		return getPerformer(1);
	}

	/**
	 * @return the relative timeout performer (type 2), or <code>null</code>.
	 */
	public ActivityPerformer getRelTOPerformer() {
		return getPerformer(2);
	}

	private ActivityPerformer getPerformer(int aType) {
		for (ActivityPerformer thePerformer : performers) {
			if (thePerformer != null && thePerformer.getType() == aType) {
				return thePerformer;
			}
		}
		return null;
	}
}
