// Stand-in for the host platform's class com.cyrarix.layout.ResPrefix: a prefix of resource keys.
package com.cyrarix.layout;

import com.cyrarix.basic.util.ResKey;

/**
 * A prefix of resource keys; {@link #key(String)} appends a suffix.
 */
public class ResPrefix {

	private final String prefix;

	private ResPrefix(String aPrefix) {
		prefix = aPrefix;
	}

	/**
	 * The prefix of the given legacy key text; a dot is appended when it does not end with one.
	 */
	public static ResPrefix legacyString(String aPrefix) {
		return new ResPrefix(aPrefix.endsWith(".") ? aPrefix : aPrefix + ".");
	}

	/**
	 * The key of this prefix followed by the given suffix.
	 */
	public ResKey key(String aSuffix) {
		return ResKey.legacy(prefix + aSuffix);
	}

	@Override
	public String toString() {
		return prefix;
	}
}
