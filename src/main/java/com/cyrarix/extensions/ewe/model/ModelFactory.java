/*
 * Static factory methods let code outside this package, such as the workflow definition reader,
 * build model objects whose constructors are package-private, as those of EWEWorkflow and Actor
 * are. Each method passes its arguments unchanged to one constructor, so their order and meaning
 * are those of the constructed class.
 */
package com.cyrarix.extensions.ewe.model;

import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.engine.ObjectContext;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Creates the objects of the workflow model and of the processes.
 */
public final class ModelFactory {

	/**
	 * Private, so the class only holds static methods.
	 */
	private ModelFactory() {
	}

	public static EWEWorkflow createWorkflow(String anId, String aVersion, Collection<Activity> someActivities,
			Collection<Actor> someActors, byte[] someRules, int aState, long anUpdateTimeOut) {
		// The constructor keys activities and actors by id, so with duplicate ids only the later
		// one in collection order is kept.
		return new EWEWorkflow(anId, aVersion, someActivities, someActors, someRules, aState, anUpdateTimeOut);
	}

	public static Activity createActivity(String anId, String anActorId, List<ActivityParameter> someInput,
			List<ActivityParameter> someOutput, List<ActivityPerformer> somePerformers, int aMode, Set<String> aDependency) {
		return new Activity(anId, anActorId, someInput, someOutput, somePerformers, aMode, aDependency);
	}

	public static Actor createActor(String anId, int aType) {
		// aType is 0 for an actor standing for several persons, 1 for a single user.
		return new Actor(anId, aType);
	}

	public static WorkflowProcess createProcess(TLID aWfIId, long anId, int aState, EWEWorkflow aModel,
			Collection<WorkflowProcessActivity> someActivities, ObjectContext anObjectContext) {
		return new WorkflowProcess(aWfIId, anId, aState, aModel, someActivities, anObjectContext);
	}

	/**
	 * @param someDependencies
	 *        the ids of the activities this run depends on
	 */
	public static WorkflowProcessActivity createProcessActivity(Activity anActivity, int aCount, int aState,
			Set<String> someDependencies, List<WorkflowProcessActivityInstance> someInstances, WorkflowProcess aProcess) {
		return new WorkflowProcessActivity(anActivity, aCount, aState, someDependencies, someInstances,
			aProcess);
	}

	public static WorkflowProcessActivityInstance createProcessActivityInstance(Date aCreated, Date anAssigned,
			Date aCompleted, String aLockId) {
		return new WorkflowProcessActivityInstance(aCreated, anAssigned, aCompleted, aLockId);
	}
}
