// Stand-in for the host platform's class com.cyrarix.basic.sql.ConnectionPoolRegistry: the named pools.
package com.cyrarix.basic.sql;

import com.cyrarix.basic.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection pools by name. The JDBC URL of pool N is the configuration value "N.url" of
 * ConnectionPoolRegistry; the pool "default" falls back to an in-memory H2 database.
 */
public final class ConnectionPoolRegistry {

	private static final String DEFAULT_URL = "jdbc:h2:mem:ewe;DB_CLOSE_DELAY=-1";

	private static final Map<String, ConnectionPool> POOLS = new HashMap<>();

	private ConnectionPoolRegistry() {
	}

	public static synchronized ConnectionPool getConnectionPool(String name) {
		ConnectionPool pool = POOLS.get(name);
		if (pool == null) {
			String url = Configuration.getConfiguration(ConnectionPoolRegistry.class).getValue(name + ".url", "default".equals(name) ? DEFAULT_URL : null);
			if (url == null) {
				throw new IllegalArgumentException("No connection pool '" + name + "' configured.");
			}
			pool = new ConnectionPool(url);
			POOLS.put(name, pool);
		}
		return pool;
	}
}
