// Stand-in for the host platform's interface com.cyrarix.basic.col.TypedAnnotatable.
package com.cyrarix.basic.col;

/**
 * An object holding values under typed {@link Property} keys.
 */
public interface TypedAnnotatable {

	<T> T get(Property<T> property);

	<T> void set(Property<T> property, T value);

	/**
	 * Typed key of a value; keys are compared by identity.
	 */
	final class Property<T> {

		private final Class<T> type;

		private final String name;

		public Property(Class<T> type, String name) {
			this.type = type;
			this.name = name;
		}

		public Class<T> getType() {
			return type;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
