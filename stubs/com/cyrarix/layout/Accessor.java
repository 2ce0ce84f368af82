// Stand-in for the host platform's class com.cyrarix.layout.Accessor: reads and writes named properties of objects for tables and forms.
package com.cyrarix.layout;

/**
 * Reads and writes named properties of objects.
 */
public interface Accessor<T> {

	/**
	 * The value of the given property of the given object.
	 */
	Object getValue(T anObject, String aProperty);

	/**
	 * Sets the value of the given property of the given object.
	 */
	void setValue(T anObject, String aProperty, Object aValue);
}
