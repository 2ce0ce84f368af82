// Stand-in for the host platform's class com.cyrarix.basic.FileManager: finds the application's files.
package com.cyrarix.basic;

import java.io.File;

/**
 * Looks up files by their path in the application, relative to the working directory.
 */
public class FileManager {

	private static final FileManager INSTANCE = new FileManager();

	public static FileManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The file of the given application path, or null if there is none (or, with create set, a
	 * file that does not exist yet).
	 */
	public File getFile(String path, boolean create) {
		File file = new File(path.startsWith("/") ? path.substring(1) : path);
		return file.exists() || create ? file : null;
	}
}
