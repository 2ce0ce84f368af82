// Stand-in for the host platform's class com.cyrarix.basic.sql.SQLH: quiet closing of SQL resources.
package com.cyrarix.basic.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQL helpers.
 */
public final class SQLH {

	private SQLH() {
	}

	/**
	 * Closes the statement if there is one, ignoring failures.
	 */
	public static void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException ex) {
				// Closing is best effort.
			}
		}
	}

	/**
	 * Closes the result set if there is one, ignoring failures.
	 */
	public static void cleanup(ResultSet result) {
		if (result != null) {
			try {
				result.close();
			} catch (SQLException ex) {
				// Closing is best effort.
			}
		}
	}
}
