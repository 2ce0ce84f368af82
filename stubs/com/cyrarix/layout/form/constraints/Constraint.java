// Stand-in for the host platform's class com.cyrarix.layout.form.constraints.Constraint: a check of a field value.
package com.cyrarix.layout.form.constraints;

/**
 * A check of a field value.
 */
public interface Constraint {

	/**
	 * Whether the value is valid.
	 */
	boolean check(Object aValue);
}
