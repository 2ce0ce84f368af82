package com.cyrarix.extensions.ewe.performer;

import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;

/**
 * {@link Performer} of {@link EWEDriver#EMPTY_PERFORMER}: does nothing and completes the
 * activity.
 */
public class EmptyPerformer implements Performer {

	@Override
	public int perform(WorklistEntry anEntry, PerformerContext aContext, boolean lockActivity, String aLockId) {
		return 1;
	}

}
