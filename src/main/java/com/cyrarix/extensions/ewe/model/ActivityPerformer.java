package com.cyrarix.extensions.ewe.model;

import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.performer.Performer;
import com.cyrarix.extensions.ewe.performer.PerformerContext;
import com.cyrarix.extensions.ewe.wrap.Workflow;

import java.util.Collection;

/**
 * Describes how an activity is executed (standard performer) or how its timeout is handled
 * (absolute or relative timeout performer).
 */
public class ActivityPerformer {

	private final String id;

	private final int type;

	private final String executingActor;

	private final int index;

	private final long timeout;

	private final Collection<ActivityParameter> input;

	private final Collection<ActivityParameter> output;

	/**
	 * @param anId
	 *        the performer name, resolved to an implementation by the performer mapping
	 * @param aType
	 *        0 standard, 1 absolute timeout, 2 relative timeout
	 * @param anExecutingActor
	 *        the executing actor, may be <code>null</code>
	 * @param anIndex
	 *        the 1-based position of the performer in its activity
	 * @param aTimeout
	 *        the timeout in minutes
	 */
	public ActivityPerformer(String anId, int aType, String anExecutingActor, int anIndex, long aTimeout,
			Collection<ActivityParameter> someInput, Collection<ActivityParameter> someOutput) {
		id = anId;
		type = aType;
		executingActor = anExecutingActor;
		index = anIndex;
		timeout = aTimeout;
		input = someInput;
		output = someOutput;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getExecutingActor() {
		return executingActor;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * @return the timeout in minutes.
	 */
	public long getTimeout() {
		return timeout;
	}

	public Collection<ActivityParameter> getInput() {
		return input;
	}

	public Collection<ActivityParameter> getOutput() {
		return output;
	}

	/**
	 * Runs the {@link Performer} class the performer mapping names for this performer's id: the
	 * mapping of the workflow, else the global one of the {@link EWEConfiguration}.
	 * 
	 * @return the result code of the performer (see {@link Performer}); 0 with
	 *         "__errormessage__" and "__exception__" set when the class cannot be created.
	 */
	public int perform(WorklistEntry anEntry, PerformerContext aContext, boolean lockActivity, String aLockId)
			throws EWEException {
		Workflow theWorkflow = anEntry.getWorkflowProcess().getModel().getWorkflow();
		String theClassName = theWorkflow == null ? null : theWorkflow.getPerformerMapping(id);
		if (StringServices.isEmpty(theClassName)) {
			theClassName = EWEConfiguration.getInstance().getGlobalPerformerClass(id);
		}
		Performer thePerformer;
		try {
			thePerformer = (Performer) Class.forName(theClassName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException ex) {
			aContext.put("__errormessage__", "Performer " + id + " (" + theClassName + ") cannot be created.");
			aContext.put("__exception__", ex);
			return 0;
		}
		return thePerformer.perform(anEntry, aContext, lockActivity, aLockId);
	}
}
