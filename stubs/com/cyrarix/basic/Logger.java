// Stand-in for the host platform's class com.cyrarix.basic.Logger: prints to standard error.
package com.cyrarix.basic;

import java.io.PrintStream;

/**
 * Logging facade; the category is any object (an instance, a class or a name).
 */
public final class Logger {

	private Logger() {
	}

	public static void debug(String message, Object category) {
		log("DEBUG", message, null, category);
	}

	public static void info(String message, Object category) {
		log("INFO", message, null, category);
	}

	public static void warn(String message, Object category) {
		log("WARN", message, null, category);
	}

	public static void warn(String message, Throwable ex, Object category) {
		log("WARN", message, ex, category);
	}

	public static void error(String message, Object category) {
		log("ERROR", message, null, category);
	}

	public static void error(String message, Throwable ex, Object category) {
		log("ERROR", message, ex, category);
	}

	private static synchronized void log(String level, String message, Throwable ex, Object category) {
		PrintStream out = System.err;
		String name = category instanceof Class ? ((Class<?>) category).getName()
			: category == null ? "" : category.getClass().getName();
		out.println(level + " [" + name + "] " + message);
		if (ex != null) {
			ex.printStackTrace(out);
		}
	}
}
