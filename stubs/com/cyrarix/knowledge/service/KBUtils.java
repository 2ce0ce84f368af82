// Stand-in for the host platform's class com.cyrarix.knowledge.service.KBUtils: knowledge-base helpers.
package com.cyrarix.knowledge.service;

import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.knowledge.wrap.Wrapper;

/**
 * Knowledge-base helpers.
 */
public final class KBUtils {

	private KBUtils() {
	}

	/**
	 * The id of the object the wrapper wraps.
	 */
	public static TLID getWrappedObjectName(Wrapper wrapper) {
		return wrapper.tHandle().getObjectName();
	}

	/**
	 * The commit context of the current thread's transaction, <code>null</code> if none is open.
	 */
	public static CommitContext getCurrentContext(KnowledgeBase knowledgeBase) {
		return knowledgeBase.getCurrentContext();
	}

	/**
	 * The commit context of the current thread's transaction, opened if there is none.
	 */
	public static CommitContext createCommitContext(KnowledgeBase knowledgeBase) {
		return knowledgeBase.createCommitContext();
	}
}
