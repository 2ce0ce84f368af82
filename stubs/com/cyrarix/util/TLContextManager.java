// Stand-in for the host platform's class com.cyrarix.util.TLContextManager: access to the current session.
package com.cyrarix.util;

import com.cyrarix.base.context.TLSubSessionContext;

/**
 * Access to the session of the current thread.
 */
public final class TLContextManager {

	private TLContextManager() {
	}

	/**
	 * The sub session of the current thread's context, <code>null</code> without context.
	 */
	public static TLSubSessionContext getSubSession() {
		TLContext context = TLContext.getContext();
		return context == null ? null : context.getSubSession();
	}
}
