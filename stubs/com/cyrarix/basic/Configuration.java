// Stand-in for the host platform's class com.cyrarix.basic.Configuration: the application configuration.
package com.cyrarix.basic;

import com.cyrarix.basic.config.TypedConfiguration;

import java.util.Map;
import java.util.Properties;

/**
 * Named sections of the application configuration. A section holds the keys of the application
 * properties that start with its name and a dot; a section without keys is empty.
 */
public final class Configuration {

	private Configuration() {
	}

	/**
	 * The section named by the class's simple name.
	 */
	public static IterableConfiguration getConfiguration(Class<?> owner) {
		return getConfigurationByName(owner.getSimpleName());
	}

	public static IterableConfiguration getConfigurationByName(String name) {
		return new IterableConfiguration(TypedConfiguration.applicationValues(name + "."));
	}

	/**
	 * The values of one section.
	 */
	public static class IterableConfiguration {

		private final Map<String, String> values;

		IterableConfiguration(Map<String, String> values) {
			this.values = values;
		}

		/**
		 * The value of the key, null if absent.
		 */
		public String getValue(String key) {
			return values.get(key);
		}

		public String getValue(String key, String defaultValue) {
			String value = values.get(key);
			return value == null ? defaultValue : value;
		}

		public Properties getProperties() {
			Properties result = new Properties();
			result.putAll(values);
			return result;
		}
	}
}
