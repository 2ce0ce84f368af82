// Stand-in for the host platform's class com.cyrarix.util.Utils: small helpers.
package com.cyrarix.util;

import com.cyrarix.knowledge.wrap.Wrapper;

import java.util.Objects;

/**
 * Small helpers.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Null-safe equality.
	 */
	public static boolean equals(Object first, Object second) {
		return Objects.equals(first, second);
	}

	/**
	 * The value at the dotted path, read attribute by attribute from the target;
	 * <code>null</code> when a step gives <code>null</code>.
	 */
	public static Object getValueByPath(String path, Object target) {
		Object current = target;
		for (String step : path.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = wrapper(current, path).getValue(step);
		}
		return current;
	}

	/**
	 * Sets the attribute named by the last step of the dotted path on the object the steps before
	 * lead to from the target.
	 */
	public static void setValueByPath(String path, Object target, Object value) {
		int last = path.lastIndexOf('.');
		Object owner = last < 0 ? target : getValueByPath(path.substring(0, last), target);
		if (owner == null) {
			throw new IllegalArgumentException("No object at the path '" + path + "'.");
		}
		wrapper(owner, path).setValue(path.substring(last + 1), value);
	}

	private static Wrapper wrapper(Object step, String path) {
		if (!(step instanceof Wrapper)) {
			throw new IllegalArgumentException("Cannot follow the path '" + path + "' through " + step + ".");
		}
		return (Wrapper) step;
	}
}
