// Stand-in for the host platform's interface com.cyrarix.basic.sql.PooledConnection.
package com.cyrarix.basic.sql;

import java.sql.Connection;

/**
 * A database connection borrowed from a {@link ConnectionPool}.
 */
public interface PooledConnection extends Connection {
	// All members are those of Connection.
}
