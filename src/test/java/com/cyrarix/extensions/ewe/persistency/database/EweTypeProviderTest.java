/*
 * Creates the EWE schema from EweTypeProvider in a named in-memory H2 database, checks through
 * JDBC metadata that exactly the eleven WF tables exist, and round-trips one WFWORKFLOW row.
 * DB_CLOSE_DELAY=-1 keeps the database alive while no connection is open. The borrowed write
 * connection is handed back in finally whatever the outcome.
 */
package com.cyrarix.extensions.ewe.persistency.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarix.basic.db.schema.setup.SchemaSetup;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.basic.sql.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Tests the EWE tables made from {@link EweTypeProvider}.
 */
public class EweTypeProviderTest {

	@Test
	public void createsTablesThatStoreWorkflows() throws Exception {
		ConnectionPool pool = new ConnectionPool("jdbc:h2:mem:typeProviderTest;DB_CLOSE_DELAY=-1");
		SchemaSetup.createTables(pool, new EweTypeProvider());
		PooledConnection connection = pool.borrowWriteConnection();
		try {
			Set<String> tables = new TreeSet<>();
			// Table names of schema PUBLIC are collected in a TreeSet, so the expected text is
			// sorted and does not depend on the driver's order.
			try (ResultSet result = connection.getMetaData().getTables(null, "PUBLIC", "%", null)) {
				while (result.next()) {
					tables.add(result.getString("TABLE_NAME"));
				}
			}
			assertEquals("[WFACTIVITY, WFACTIVITYCOORD, WFACTIVITYPARAMETER, WFACTIVITYPERFORMER, WFACTOR, WFIMAGE, WFPROCESS, "
				+ "WFPROCESSACTIVITY, WFPROCESSACTIVITYINSTANCE, WFREQUIREMENT, WFWORKFLOW]", tables.toString());
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO WFWORKFLOW (ID, VERSION, NAME, DESCRIPTION, STATE) VALUES (?, ?, ?, ?, ?)")) {
				insert.setString(1, "order");
				insert.setString(2, "1");
				insert.setString(3, "Order");
				insert.setString(4, "Handles an order");
				insert.setInt(5, 2);
				insert.executeUpdate();
			}
			// Commits the insert before reading it back on the same connection.
			connection.commit();
			try (PreparedStatement select = connection.prepareStatement("SELECT NAME, DESCRIPTION, STATE, RULES FROM WFWORKFLOW WHERE ID = ? AND VERSION = ?")) {
				select.setString(1, "order");
				select.setString(2, "1");
				try (ResultSet result = select.executeQuery()) {
					assertTrue(result.next());
					assertEquals("Order", result.getString(1));
					assertEquals("Handles an order", result.getString(2));
					assertEquals(2, result.getInt(3));
					// RULES was not set by the insert, so it reads back as SQL NULL.
					assertEquals(null, result.getBytes(4));
				}
			}
		} finally {
			pool.releaseWriteConnection(connection);
		}
	}
}
