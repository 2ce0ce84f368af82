package com.cyrarix.extensions.ewe.model.event.handler;

import com.cyrarix.basic.Logger;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.event.WorkflowEvent;

/**
 * Handles the workflow events that no special handler takes: they are logged only.
 */
public final class DefaultWorkflowEventHandler {

	private static final DefaultWorkflowEventHandler INSTANCE = new DefaultWorkflowEventHandler();

	private DefaultWorkflowEventHandler() {
	}

	public static DefaultWorkflowEventHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs the given event received by the given process.
	 */
	public void handleEvent(WorkflowProcess aReceiver, WorkflowEvent anEvent) {
		Logger.debug("Process " + aReceiver.getId() + " received " + anEvent, this);
	}
}
