// Stand-in for the host platform's interface com.cyrarix.dob.MetaObject: a type of data objects.
package com.cyrarix.dob;

/**
 * A type: a primitive value type or a structure (table).
 */
public interface MetaObject {

	String getName();

	/**
	 * A copy that can be registered in a repository of its own.
	 */
	MetaObject copy();

	/**
	 * Whether this type is the type of the given name or derives from it.
	 */
	boolean isSubtypeOf(String typeName);
}
