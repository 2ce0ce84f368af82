// Stand-in for the host platform's class com.cyrarix.model.annotate.DisplayAnnotations: reads display annotations.
package com.cyrarix.model.annotate;

import com.cyrarix.model.TLStructuredTypePart;

/**
 * Reads the display annotations of attributes.
 */
public final class DisplayAnnotations {

	private DisplayAnnotations() {
	}

	/**
	 * Whether the attribute is annotated {@link Visibility#HIDDEN}.
	 */
	public static boolean isHidden(TLStructuredTypePart attribute) {
		return attribute.getAnnotation(Visibility.class) == Visibility.HIDDEN;
	}
}
