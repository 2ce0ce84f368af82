// Stand-in for the host platform's class com.cyrarix.basic.xml.XMLAttributeHelper: reads SAX attributes.
package com.cyrarix.basic.xml;

import org.xml.sax.Attributes;

public class XMLAttributeHelper {

	/**
	 * @return the value of the given attribute, or <code>null</code> if it is absent.
	 */
	public static String getAsStringOptional(Attributes someAttributes, String aName) {
		return someAttributes.getValue(aName);
	}

	/**
	 * @return the value of the given attribute as boolean, or the default if it is absent or empty.
	 */
	public static boolean getAsBoolean(Attributes someAttributes, String aName, boolean aDefault) {
		String theValue = someAttributes.getValue(aName);
		return theValue == null || theValue.isEmpty() ? aDefault : Boolean.parseBoolean(theValue);
	}
}
