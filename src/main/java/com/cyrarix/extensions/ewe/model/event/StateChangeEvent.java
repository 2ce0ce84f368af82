package com.cyrarix.extensions.ewe.model.event;

import com.cyrarix.extensions.ewe.model.WorkflowProcess;

/**
 * Tells a related process that the source process changed to a new state (one of the
 * WorkflowProcess.STATE_... values).
 */
public class StateChangeEvent extends WorkflowEvent {

	private final int state;

	public StateChangeEvent(WorkflowProcess aSource, String aMessage, int aNewState) {
		super(aSource, aMessage);
		state = aNewState;
	}

	/**
	 * The new state of the source process.
	 */
	public int getState() {
		return state;
	}
}
