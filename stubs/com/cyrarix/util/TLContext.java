// Stand-in for the host platform's class com.cyrarix.util.TLContext: the user context of the current thread.
package com.cyrarix.util;

import com.cyrarix.base.context.TLSubSessionContext;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;

/**
 * The user a thread works for, with the sub session of that work. A thread without context has
 * none ({@link #getContext()} gives <code>null</code>).
 */
public class TLContext {

	private static final ThreadLocal<TLContext> CURRENT = new ThreadLocal<>();

	private final String userName;

	private final boolean system;

	private final TLSubSessionContext subSession;

	private int superUserLevel;

	public TLContext(String userName, boolean system, TLSubSessionContext subSession) {
		this.userName = userName;
		this.system = system;
		this.subSession = subSession;
	}

	/**
	 * The context of the current thread, <code>null</code> for none.
	 */
	public static TLContext getContext() {
		return CURRENT.get();
	}

	/**
	 * Installs the given context (<code>null</code> to remove it) for the current thread.
	 */
	public static void setContext(TLContext context) {
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
	}

	public String getCurrentUserName() {
		return userName;
	}

	/**
	 * The person of the current user, <code>null</code> if there is none of that name.
	 */
	public Person getCurrentPersonWrapper() {
		return PersonManager.getManager().getPersonByName(userName);
	}

	public TLSubSessionContext getSubSession() {
		return subSession;
	}

	/**
	 * Lets the current thread act as super user until the matching {@link #popSuperUser()}; the
	 * user name stays.
	 */
	public static void pushSuperUser() {
		TLContext context = getContext();
		if (context != null) {
			context.superUserLevel++;
		}
	}

	public static void popSuperUser() {
		TLContext context = getContext();
		if (context != null && context.superUserLevel > 0) {
			context.superUserLevel--;
		}
	}

	/**
	 * Whether the current thread runs in the system context or as pushed super user.
	 */
	public static boolean isSuperUser() {
		TLContext context = getContext();
		return context != null && (context.system || context.superUserLevel > 0);
	}
}
