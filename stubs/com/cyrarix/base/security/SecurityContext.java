// Stand-in for the host platform's class com.cyrarix.base.security.SecurityContext: the logged-in user.
package com.cyrarix.base.security;

import com.cyrarix.util.TLContext;

/**
 * Access to the user the current thread works for.
 */
public final class SecurityContext {

	private SecurityContext() {
	}

	/**
	 * The current user, <code>null</code> when the thread has no context.
	 */
	public static User getCurrentUser() {
		TLContext context = TLContext.getContext();
		return context == null ? null : new User(context.getCurrentUserName());
	}

	/**
	 * A user known by login name.
	 */
	public static final class User {

		private final String userName;

		User(String userName) {
			this.userName = userName;
		}

		public String getUserName() {
			return userName;
		}
	}
}
