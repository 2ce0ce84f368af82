package com.cyrarix.extensions.ewe.model.event;

import com.cyrarix.extensions.ewe.model.WorkflowProcess;

/**
 * An event one workflow process sends to a related (super- or sub-) process.
 */
public abstract class WorkflowEvent {

	private final WorkflowProcess source;

	private final String message;

	protected WorkflowEvent(WorkflowProcess aSource, String aMessage) {
		source = aSource;
		message = aMessage;
	}

	/**
	 * The process that sent this event.
	 */
	public WorkflowProcess getSource() {
		return source;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + message;
	}
}
