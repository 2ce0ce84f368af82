// Stand-in for the host platform's interface com.cyrarix.knowledge.service.CommitHandler.
package com.cyrarix.knowledge.service;

/**
 * Accepts {@link Committable}s for the current transaction.
 */
public interface CommitHandler {

	/**
	 * Registers the object with the current transaction; registering it twice is harmless.
	 */
	void addCommittable(Committable committable);
}
