// Stand-in for the host platform's class com.cyrarix.layout.basic.ThemeImage: an image of the theme.
package com.cyrarix.layout.basic;

/**
 * An image of the theme, named by its path.
 */
public class ThemeImage {

	private final String path;

	/**
	 * The image at the given theme path.
	 */
	public ThemeImage(String aPath) {
		path = aPath;
	}

	@Override
	public String toString() {
		return path;
	}
}
