// Stand-in for the host platform's class com.cyrarix.dob.attr.MOPrimitive: the value types.
package com.cyrarix.dob.attr;

import com.cyrarix.dob.MetaObject;

/**
 * Primitive value type with its SQL column type.
 */
public final class MOPrimitive implements MetaObject {

	public static final MOPrimitive STRING = new MOPrimitive("String", "VARCHAR");

	public static final MOPrimitive INTEGER = new MOPrimitive("Integer", "INTEGER");

	public static final MOPrimitive LONG = new MOPrimitive("Long", "BIGINT");

	public static final MOPrimitive BLOB = new MOPrimitive("Blob", "BLOB");

	/**
	 * Object identifiers, stored as numbers.
	 */
	public static final MOPrimitive TLID = new MOPrimitive("TLID", "BIGINT");

	private final String name;

	private final String sqlType;

	private MOPrimitive(String name, String sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	/**
	 * The SQL type of a column of the given size (0 for none).
	 */
	public String getSQLType(int size) {
		return this == STRING ? sqlType + "(" + size + ")" : sqlType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public MetaObject copy() {
		return this;
	}

	@Override
	public boolean isSubtypeOf(String typeName) {
		return name.equals(typeName);
	}
}
