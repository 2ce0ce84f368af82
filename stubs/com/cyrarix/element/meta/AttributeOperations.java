// Stand-in for the host platform's class com.cyrarix.element.meta.AttributeOperations: attribute properties.
package com.cyrarix.element.meta;

import com.cyrarix.model.TLStructuredTypePart;
import com.cyrarix.model.annotate.Visibility;

/**
 * Properties of attributes.
 */
public final class AttributeOperations {

	private AttributeOperations() {
	}

	/**
	 * Whether the attribute is annotated {@link Visibility#READ_ONLY}.
	 */
	public static boolean isReadOnly(TLStructuredTypePart attribute) {
		return attribute.getAnnotation(Visibility.class) == Visibility.READ_ONLY;
	}
}
