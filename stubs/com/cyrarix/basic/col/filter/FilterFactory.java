// Stand-in for the host platform's class com.cyrarix.basic.col.filter.FilterFactory.
package com.cyrarix.basic.col.filter;

import com.cyrarix.basic.col.Filter;

/**
 * Common filters.
 */
public final class FilterFactory {

	private FilterFactory() {
	}

	/**
	 * The filter accepting everything.
	 */
	public static <T> Filter<T> trueFilter() {
		return anObject -> true;
	}
}
