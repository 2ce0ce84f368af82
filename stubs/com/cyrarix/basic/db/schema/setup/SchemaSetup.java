// Stand-in for the host platform's schema setup (com.cyrarix.basic.db.schema.setup): creates the tables.
package com.cyrarix.basic.db.schema.setup;

import com.cyrarix.basic.Log;
import com.cyrarix.basic.db.schema.setup.config.TypeProvider;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.PooledConnection;
import com.cyrarix.dob.MOAttribute;
import com.cyrarix.dob.MOFactory;
import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.dob.meta.MORepository;
import com.cyrarix.dob.meta.MOStructureImpl;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a table for each structured type of the given providers, as declared: one column per
 * attribute of its type and size, NOT NULL where mandatory, and the primary key.
 */
public final class SchemaSetup {

	private SchemaSetup() {
	}

	/**
	 * Runs the providers and creates their tables in the pool's database.
	 */
	public static void createTables(ConnectionPool pool, TypeProvider... providers) throws SQLException {
		MORepository repository = new MORepository();
		for (TypeProvider provider : providers) {
			provider.createTypes(new Log() {}, new MOFactory() {}, repository);
		}
		DBHelper sql = pool.getSQLDialect();
		PooledConnection connection = pool.borrowWriteConnection();
		try (Statement statement = connection.createStatement()) {
			for (MetaObject type : repository.getMetaObjects()) {
				if (type instanceof MOStructureImpl) {
					statement.executeUpdate(createTable(sql, (MOStructureImpl) type));
				}
			}
			connection.commit();
		} finally {
			pool.releaseWriteConnection(connection);
		}
	}

	private static String createTable(DBHelper sql, MOStructureImpl type) {
		List<String> columns = new ArrayList<>();
		for (MOAttribute attribute : type.getAttributes()) {
			MetaObject valueType = attribute.getMetaObject();
			String columnType = valueType instanceof MOPrimitive ? ((MOPrimitive) valueType).getSQLType(attribute.getSQLSize()) : "BIGINT";
			columns.add(sql.columnRef(attribute.getName()) + " " + columnType + (attribute.isMandatory() ? " NOT NULL" : ""));
		}
		if (type.getPrimaryKey() != null) {
			List<String> key = new ArrayList<>();
			for (MOAttribute attribute : type.getPrimaryKey().getAttributes()) {
				key.add(sql.columnRef(attribute.getName()));
			}
			columns.add("PRIMARY KEY (" + String.join(", ", key) + ")");
		}
		return "CREATE TABLE " + sql.tableRef(type.getName()) + " (" + String.join(", ", columns) + ")";
	}
}
