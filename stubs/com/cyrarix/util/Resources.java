// Stand-in for the host platform's class com.cyrarix.util.Resources: translated texts.
package com.cyrarix.util;

import com.cyrarix.basic.util.ResKey;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of resource keys from the bundle "messages" on the class path; a key without text
 * stands for itself. Arguments fill the places {0}, {1}, ... of the text.
 */
public final class Resources {

	private static final Resources INSTANCE = new Resources();

	public static Resources getInstance() {
		return INSTANCE;
	}

	public String getString(ResKey key) {
		String text = key.getText();
		if (text == null) {
			text = key.getKey();
			try {
				text = ResourceBundle.getBundle("messages").getString(key.getKey());
			} catch (MissingResourceException ex) {
				// No text: the key stands for itself.
			}
		}
		Object[] arguments = key.getArguments();
		return arguments.length == 0 ? text : MessageFormat.format(text, arguments);
	}
}
