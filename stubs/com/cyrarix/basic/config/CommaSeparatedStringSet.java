// Stand-in for the host platform's class com.cyrarix.basic.config.CommaSeparatedStringSet: a value format.
package com.cyrarix.basic.config;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Reads "a,b" as the set {a, b}; absent or empty text gives the empty set.
 */
public class CommaSeparatedStringSet implements Function<String, Set<String>> {

	@Override
	public Set<String> apply(String text) {
		return new LinkedHashSet<>(TypedConfiguration.split(text));
	}
}
