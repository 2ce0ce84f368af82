// Stand-in for the host platform's class com.cyrarix.basic.col.FilterUtil: applies filters.
package com.cyrarix.basic.col;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Applies {@link Filter}s to collections.
 */
public final class FilterUtil {

	private FilterUtil() {
	}

	/**
	 * Removes the elements the filter rejects from the list itself and returns it.
	 */
	public static <T> List<T> filterInline(Filter<? super T> filter, List<T> list) {
		list.removeIf(element -> !filter.accept(element));
		return list;
	}

	/**
	 * A new list of the elements the filter accepts.
	 */
	public static <T> List<T> filterList(Filter<? super T> filter, Collection<? extends T> elements) {
		List<T> result = new ArrayList<>();
		for (T element : elements) {
			if (filter.accept(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
