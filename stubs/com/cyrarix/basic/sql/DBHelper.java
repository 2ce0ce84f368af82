// Stand-in for the host platform's class com.cyrarix.basic.sql.DBHelper: the SQL dialect.
package com.cyrarix.basic.sql;

/**
 * SQL dialect of a database. Names are used unquoted, so the database folds them to upper case.
 */
public class DBHelper {

	public String tableRef(String tableName) {
		return tableName;
	}

	public String columnRef(String columnName) {
		return columnName;
	}
}
