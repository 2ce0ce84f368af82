// Stand-in for the host platform's class com.cyrarix.layout.I18NConstantsBase: base of i18n constant classes.
package com.cyrarix.layout;

import com.cyrarix.basic.util.ResKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of classes whose public static {@link ResKey} fields are resource keys.
 */
public class I18NConstantsBase {

	protected static ResKey legacyKey(String key) {
		return ResKey.legacy(key);
	}

	/**
	 * Gives each public static ResKey field of the class that is still null the key
	 * "class name.field name".
	 */
	protected static void initConstants(Class<?> constants) {
		for (Field field : constants.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() == ResKey.class && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)) {
				try {
					if (field.get(null) == null) {
						field.set(null, ResKey.legacy(constants.getName() + "." + field.getName()));
					}
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException("Cannot set " + field, ex);
				}
			}
		}
	}
}
