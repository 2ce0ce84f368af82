// Stand-in for the host platform's class com.cyrarix.basic.StringServices: string helpers.
package com.cyrarix.basic;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Null-safe string helpers. Splitting gives trimmed parts and nothing for null or empty text.
 */
public final class StringServices {

	private StringServices() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * True for null and for an object whose text is empty.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().isEmpty();
	}

	public static String nonNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Replaces each line break by a blank.
	 */
	public static String stripNewlines(String text) {
		return text == null ? null : text.replaceAll("\r\n|[\r\n]", " ");
	}

	/**
	 * Splits comma-separated text.
	 */
	public static String[] toArray(String text) {
		return toArray(text, ',');
	}

	public static String[] toArray(String text, char separator) {
		return toList(text, separator).toArray(new String[0]);
	}

	public static List<String> toList(String text, char separator) {
		List<String> result = new ArrayList<>();
		if (!isEmpty(text)) {
			for (String part : text.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1)) {
				result.add(part.trim());
			}
		}
		return result;
	}

	public static Set<String> toSet(String text, char separator) {
		return new LinkedHashSet<>(toList(text, separator));
	}

	public static String toString(Collection<?> values, String separator) {
		return toString(values, separator, null);
	}

	public static String toString(Object[] values, char separator) {
		return values == null ? "" : toString(Arrays.asList(values), String.valueOf(separator));
	}

	/**
	 * Joins the values, each written by the given format (or as its text if none).
	 */
	public static String toString(Collection<?> values, String separator, Format format) {
		if (values == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (Iterator<?> it = values.iterator(); it.hasNext();) {
			Object value = it.next();
			result.append(format == null ? String.valueOf(value) : format.format(value));
			if (it.hasNext()) {
				result.append(separator);
			}
		}
		return result.toString();
	}
}
