// Stand-in for the host platform's class com.cyrarix.basic.thread.ThreadContext: runs jobs in a system context.
package com.cyrarix.basic.thread;

import com.cyrarix.base.context.TLSubSessionContext;
import com.cyrarix.basic.util.Computation;
import com.cyrarix.util.TLContext;

/**
 * Runs jobs as the system user.
 */
public final class ThreadContext {

	/**
	 * Name of the system user.
	 */
	private static final String SYSTEM_USER = "system";

	private ThreadContext() {
	}

	/**
	 * Runs the job as system user with a {@link TLContext} and a sub session; a job started
	 * within a context keeps that context's sub session. The thread's former context is restored
	 * afterwards.
	 */
	public static <T> T inSystemContext(Class<?> caller, Computation<T> job) {
		TLContext before = TLContext.getContext();
		TLSubSessionContext subSession = before != null ? before.getSubSession() : new TLSubSessionContext();
		TLContext.setContext(new TLContext(SYSTEM_USER, true, subSession));
		try {
			return job.run();
		} finally {
			TLContext.setContext(before);
		}
	}

	/**
	 * Whether the current thread runs with super user rights.
	 */
	public static boolean isSuperUser() {
		return TLContext.isSuperUser();
	}
}
