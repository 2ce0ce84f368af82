// Stand-in for the host platform's interface com.cyrarix.dob.MOAttribute: an attribute of a type.
package com.cyrarix.dob;

/**
 * Attribute (column) of a structured type.
 */
public interface MOAttribute {

	String getName();

	MetaObject getMetaObject();

	boolean isMandatory();

	/**
	 * The SQL size of the values, 0 if none is given.
	 */
	int getSQLSize();
}
