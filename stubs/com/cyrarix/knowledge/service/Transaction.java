// Stand-in for the host platform's class com.cyrarix.knowledge.service.Transaction: one unit of work.
package com.cyrarix.knowledge.service;

/**
 * A unit of work of the current thread. The outermost transaction commits; one begun within it
 * joins its work. Closing without commit rolls back; a rollback after the commit does nothing.
 */
public class Transaction implements AutoCloseable {

	private final KnowledgeBase knowledgeBase;

	private final KnowledgeBase.Changes changes;

	private final boolean outermost;

	private boolean done;

	Transaction(KnowledgeBase knowledgeBase, KnowledgeBase.Changes changes, boolean outermost) {
		this.knowledgeBase = knowledgeBase;
		this.changes = changes;
		this.outermost = outermost;
	}

	/**
	 * Commits the work; within another transaction the outer one commits it.
	 */
	public void commit() throws KnowledgeBaseException {
		if (done) {
			throw new IllegalStateException("Transaction already ended.");
		}
		done = true;
		if (outermost) {
			knowledgeBase.commitChanges(changes);
		}
	}

	/**
	 * Drops the work of the thread's transaction, unless this transaction has ended.
	 */
	public void rollback() {
		if (!done) {
			done = true;
			knowledgeBase.rollbackChanges(changes);
		}
	}

	@Override
	public void close() {
		rollback();
	}
}
