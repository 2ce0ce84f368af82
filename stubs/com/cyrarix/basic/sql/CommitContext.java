// Stand-in for the host platform's class com.cyrarix.basic.sql.CommitContext: one commit's database work.
package com.cyrarix.basic.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The context of one knowledge-base commit. Its connection is a write connection of the pool,
 * borrowed on first use; {@link #commit()} or {@link #rollback()} ends the work and releases it.
 */
public class CommitContext {

	private final ConnectionPool pool;

	private PooledConnection connection;

	public CommitContext(ConnectionPool pool) {
		this.pool = pool;
	}

	public synchronized Connection getConnection() {
		if (connection == null) {
			connection = pool.borrowWriteConnection();
		}
		return connection;
	}

	/**
	 * Commits the work on the connection, if any, and releases it.
	 */
	public synchronized void commit() throws SQLException {
		if (connection != null) {
			try {
				connection.commit();
			} finally {
				release();
			}
		}
	}

	/**
	 * Drops the work on the connection, if any, and releases it.
	 */
	public synchronized void rollback() {
		if (connection != null) {
			release();
		}
	}

	private void release() {
		PooledConnection done = connection;
		connection = null;
		pool.releaseWriteConnection(done);
	}
}
