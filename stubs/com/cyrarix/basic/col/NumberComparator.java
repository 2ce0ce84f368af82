// Stand-in for the host platform's class com.cyrarix.basic.col.NumberComparator.
package com.cyrarix.basic.col;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Compares numbers of any types by value.
 */
public final class NumberComparator implements Comparator<Number> {

	public static final NumberComparator INSTANCE = new NumberComparator();

	private NumberComparator() {
	}

	@Override
	public int compare(Number first, Number second) {
		return new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString()));
	}
}
