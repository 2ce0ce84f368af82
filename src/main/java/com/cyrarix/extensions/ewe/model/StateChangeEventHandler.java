package com.cyrarix.extensions.ewe.model;

import com.cyrarix.basic.Logger;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.model.event.StateChangeEvent;
import com.cyrarix.extensions.ewe.model.event.WorkflowEvent;

/**
 * Lets a process follow the state change of a related process. Stop, resume and abort of a
 * superprocess reach its subprocesses; the end (completion or abort) of a subprocess makes the
 * superprocess run its automatic activities after the commit, so that an activity waiting for its
 * subprocesses can go on. A receiver already in the new state does nothing, so events do not echo.
 */
public final class StateChangeEventHandler {

	private static final StateChangeEventHandler INSTANCE = new StateChangeEventHandler();

	private StateChangeEventHandler() {
	}

	public static StateChangeEventHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Adapts the given receiver to the state change event of its super- or subprocess.
	 */
	public void handleEvent(WorkflowProcess aReceiver, WorkflowEvent anEvent) {
		int theState = ((StateChangeEvent) anEvent).getState();
		WorkflowProcess theSource = anEvent.getSource();
		if (aReceiver.getState() == theState) {
			return;
		}
		if (aReceiver.hasSuperprocess() && aReceiver.getSuperprocess().getInstanceId().equals(theSource.getInstanceId())) {
			switch (theState) {
				case WorkflowProcess.STATE_STOPPED:
					aReceiver.stop();
					break;
				case WorkflowProcess.STATE_RUNNING:
					aReceiver.resume();
					break;
				case WorkflowProcess.STATE_ABORTED:
					try {
						aReceiver.abort();
					} catch (EWEException ex) {
						Logger.error("Failed to abort subprocess " + aReceiver.getId(), ex, this);
					}
					break;
				default:
					break;
			}
		} else if (theState == WorkflowProcess.STATE_COMPLETED || theState == WorkflowProcess.STATE_ABORTED) {
			EWEConfiguration.getInstance().getKnowledgeBase().addUpdateListener(aReceiver.new TriggerAutoExecutor());
		}
	}
}
