// Stand-in for the host platform's class com.cyrarix.basic.AbstractVersion: prints a module's version.
package com.cyrarix.basic;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Version of a module, read from the resource "version.properties" (keys name and version)
 * beside the subclass; the build writes the values into it.
 */
public abstract class AbstractVersion {

	/**
	 * Prints "name version".
	 */
	public void printVersions(PrintStream out) {
		Properties properties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("version.properties")) {
			if (in == null) {
				throw new IllegalStateException("No version resource for " + getClass().getName());
			}
			properties.load(in);
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot read the version resource.", ex);
		}
		out.println(properties.getProperty("name") + " " + properties.getProperty("version"));
	}
}
