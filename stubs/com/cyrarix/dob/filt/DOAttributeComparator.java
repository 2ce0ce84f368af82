// Stand-in for the host platform's class com.cyrarix.dob.filt.DOAttributeComparator.
package com.cyrarix.dob.filt;

import java.util.Comparator;

/**
 * Orders objects by the text of one attribute, then of a second; an attribute is read through
 * the object's method getValue(String). Missing values come first.
 */
public class DOAttributeComparator implements Comparator<Object> {

	private final String first;

	private final String second;

	public DOAttributeComparator(String first, String second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public int compare(Object o1, Object o2) {
		int result = compareText(value(o1, first), value(o2, first));
		return result != 0 ? result : compareText(value(o1, second), value(o2, second));
	}

	private static int compareText(String t1, String t2) {
		return t1 == null ? (t2 == null ? 0 : -1) : t2 == null ? 1 : t1.compareTo(t2);
	}

	private static String value(Object object, String attribute) {
		try {
			Object value = object.getClass().getMethod("getValue", String.class).invoke(object, attribute);
			return value == null ? null : value.toString();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("No attribute '" + attribute + "' in " + object, ex);
		}
	}
}
