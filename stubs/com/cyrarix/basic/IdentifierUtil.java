// Stand-in for the host platform's class com.cyrarix.basic.IdentifierUtil: ids in SQL and as text.
package com.cyrarix.basic;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Converts {@link TLID}s to and from their stored and external forms. Stored ids are numbers
 * ({@link LongID}); a text that is no number is a {@link StringID}.
 */
public final class IdentifierUtil {

	private IdentifierUtil() {
	}

	public static void setId(PreparedStatement statement, int index, TLID id) throws SQLException {
		if (id == null) {
			statement.setNull(index, Types.BIGINT);
		} else if (id instanceof LongID) {
			statement.setLong(index, ((LongID) id).longValue());
		} else {
			statement.setObject(index, id.toStorageValue());
		}
	}

	public static TLID getId(ResultSet result, int index) throws SQLException {
		long value = result.getLong(index);
		return result.wasNull() ? null : new LongID(value);
	}

	public static String toExternalForm(TLID id) {
		return id == null ? null : id.toString();
	}

	public static TLID fromExternalForm(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new LongID(Long.parseLong(text));
		} catch (NumberFormatException ex) {
			return new StringID(text);
		}
	}
}
