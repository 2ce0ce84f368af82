// Stand-in for the host platform's class com.cyrarix.basic.util.ResKey: a key of a translated text.
package com.cyrarix.basic.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Resource key, or a literal text, with optional arguments.
 */
public final class ResKey {

	private final String key;

	private final String text;

	private final Object[] arguments;

	private ResKey(String key, String text, Object[] arguments) {
		this.key = key;
		this.text = text;
		this.arguments = arguments;
	}

	/**
	 * The key of the given name.
	 */
	public static ResKey legacy(String key) {
		return new ResKey(key, null, new Object[0]);
	}

	/**
	 * A key whose text is the given literal.
	 */
	public static ResKey text(String text) {
		return new ResKey(null, text, new Object[0]);
	}

	/**
	 * This key with the given arguments for its text.
	 */
	public ResKey fill(Object... someArguments) {
		return new ResKey(key, text, someArguments.clone());
	}

	/**
	 * The key's name; null for a literal text.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * The literal text; null for a named key.
	 */
	public String getText() {
		return text;
	}

	public Object[] getArguments() {
		return arguments.clone();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ResKey && Objects.equals(key, ((ResKey) other).key) && Objects.equals(text, ((ResKey) other).text)
			&& Arrays.equals(arguments, ((ResKey) other).arguments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, text) * 31 + Arrays.hashCode(arguments);
	}

	@Override
	public String toString() {
		String name = key != null ? key : text;
		return arguments.length == 0 ? name : name + Arrays.toString(arguments);
	}
}
