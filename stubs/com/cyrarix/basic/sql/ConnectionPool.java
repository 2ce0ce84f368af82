// Stand-in for the host platform's class com.cyrarix.basic.sql.ConnectionPool: connections to one database.
package com.cyrarix.basic.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out connections to the database of one JDBC URL. Each borrow opens a connection and
 * each release closes it. Write connections do not commit by themselves; what is not committed
 * when a write connection is released is rolled back.
 */
public class ConnectionPool {

	private final String url;

	private final DBHelper dialect = new DBHelper();

	public ConnectionPool(String url) {
		this.url = url;
	}

	public DBHelper getSQLDialect() throws SQLException {
		return dialect;
	}

	public PooledConnection borrowWriteConnection() {
		return open(false);
	}

	/**
	 * Rolls back what was not committed and closes the connection.
	 */
	public void releaseWriteConnection(PooledConnection connection) {
		try {
			try {
				connection.rollback();
			} finally {
				connection.close();
			}
		} catch (SQLException ex) {
			throw new IllegalStateException("Cannot release a write connection.", ex);
		}
	}

	public PooledConnection borrowReadConnection() {
		return open(true);
	}

	public void releaseReadConnection(PooledConnection connection) {
		try {
			connection.close();
		} catch (SQLException ex) {
			throw new IllegalStateException("Cannot release a read connection.", ex);
		}
	}

	private PooledConnection open(boolean autoCommit) {
		try {
			Connection connection = DriverManager.getConnection(url);
			connection.setAutoCommit(autoCommit);
			return (PooledConnection) Proxy.newProxyInstance(PooledConnection.class.getClassLoader(), new Class<?>[] { PooledConnection.class },
				(proxy, method, args) -> {
					try {
						return method.invoke(connection, args);
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
				});
		} catch (SQLException ex) {
			throw new IllegalStateException("Cannot connect to " + url, ex);
		}
	}
}
