// Stand-in for the host platform's class com.cyrarix.mig.util.ColorUtil: reads colours.
package com.cyrarix.mig.util;

import java.awt.Color;

/**
 * Colour helpers.
 */
public final class ColorUtil {

	private ColorUtil() {
	}

	/**
	 * The colour of a theme value written as "#RRGGBB" (or any form {@link Color#decode} reads).
	 */
	public static Color convertThemeColor(String value) {
		return Color.decode(value.trim());
	}
}
