// Stand-in for the host platform's class com.cyrarix.layout.form.constraints.SelectionSizeConstraint: bounds the size of a selection.
package com.cyrarix.layout.form.constraints;

import java.util.Collection;

/**
 * Accepts a selection whose size lies between a minimum and a maximum (both inclusive).
 */
public class SelectionSizeConstraint implements Constraint {

	private final int min;

	private final int max;

	/**
	 * Creates the constraint for the given bounds.
	 */
	public SelectionSizeConstraint(int aMin, int aMax) {
		min = aMin;
		max = aMax;
	}

	@Override
	public boolean check(Object aValue) {
		int theSize = aValue == null ? 0 : ((Collection<?>) aValue).size();
		return min <= theSize && theSize <= max;
	}
}
