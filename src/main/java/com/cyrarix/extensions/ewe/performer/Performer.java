package com.cyrarix.extensions.ewe.performer;

import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;

/**
 * Implementation of an activity performer, named by the performer mapping for a performer id.
 * Implementations need a public no-argument constructor.
 */
public interface Performer {

	/**
	 * Performs the activity of the given entry.
	 * 
	 * @param anEntry
	 *        the entry whose activity is performed.
	 * @param aContext
	 *        the values given to the performer; errors are reported under "__errormessage__"
	 *        and "__exception__".
	 * @param lockActivity
	 *        whether the activity is performed under a lock (interactive execution).
	 * @param aLockId
	 *        the lock used for the activity, may be <code>null</code>.
	 * @return 1: done, 2: retry (automatic activities), 3: waiting, 0: fatal error, 4: error
	 *         without change.
	 */
	int perform(WorklistEntry anEntry, PerformerContext aContext, boolean lockActivity, String aLockId)
			throws EWEException;

}
