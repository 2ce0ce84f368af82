// Stand-in for the host platform's class com.cyrarix.element.meta.AttributeUpdateFactory: makes attribute inputs.
package com.cyrarix.element.meta;

import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.model.TLStructuredTypePart;

/**
 * Makes the {@link AttributeUpdate}s of form fields.
 */
public final class AttributeUpdateFactory {

	private AttributeUpdateFactory() {
	}

	/**
	 * The input of the attribute for a new object; read-only attributes are disabled.
	 */
	public static AttributeUpdate createAttributeUpdateForCreate(TLStructuredTypePart attribute) {
		return new AttributeUpdate(attribute, null, AttributeOperations.isReadOnly(attribute));
	}

	/**
	 * The input of the attribute of the given object.
	 */
	public static AttributeUpdate createAttributeUpdateForEdit(TLStructuredTypePart attribute, Wrapper object, boolean disabled) {
		return new AttributeUpdate(attribute, object, disabled);
	}
}
