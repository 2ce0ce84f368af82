// Stand-in for the host platform's interface com.cyrarix.dob.sql.DBAttribute: an attribute stored in a column.
package com.cyrarix.dob.sql;

import com.cyrarix.dob.MOAttribute;

/**
 * Attribute that is a database column.
 */
public interface DBAttribute extends MOAttribute {
	// The column is named like the attribute.
}
