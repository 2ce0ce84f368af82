// Stand-in for the host platform's interface com.cyrarix.knowledge.service.Committable: takes part in commits.
package com.cyrarix.knowledge.service;

import com.cyrarix.basic.sql.CommitContext;

/**
 * An object whose changes are written when the knowledge base commits. On commit it gets
 * {@link #prepareDelete}, {@link #prepare}, {@link #commit} and {@link #complete}; on rollback
 * {@link #rollback}.
 */
public interface Committable {

	boolean prepare(CommitContext context);

	boolean prepareDelete(CommitContext context);

	boolean commit(CommitContext context);

	void complete(CommitContext context);

	boolean rollback(CommitContext context);
}
