// Stand-in for the host platform's class com.cyrarix.basic.Settings: the application's settings.
package com.cyrarix.basic;

import com.cyrarix.basic.module.BasicRuntimeModule;

import java.io.File;

/**
 * Application settings: the directory for temporary files.
 */
public class Settings {

	private static final Settings INSTANCE = new Settings();

	public static Settings getInstance() {
		return INSTANCE;
	}

	/**
	 * An existing, writable directory for temporary files.
	 */
	public File getTempDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		return dir;
	}

	/**
	 * Module of the {@link Settings}.
	 */
	public static final class Module extends BasicRuntimeModule<Settings> {

		public static final Module INSTANCE = new Module();

		@Override
		public Class<Settings> getImplementation() {
			return Settings.class;
		}
	}
}
