// Stand-in for the host platform's class com.cyrarix.layout.LabelProvider: text of an object for display.
package com.cyrarix.layout;

/**
 * Gives the display text of an object.
 */
public interface LabelProvider {

	/**
	 * The display text of the given object.
	 */
	String getLabel(Object anObject);
}
