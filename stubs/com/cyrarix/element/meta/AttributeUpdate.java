// Stand-in for the host platform's class com.cyrarix.element.meta.AttributeUpdate: an attribute's form input.
package com.cyrarix.element.meta;

import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.model.TLStructuredTypePart;

/**
 * The input of one attribute in a form: for a new object (no object) or for editing an object.
 */
public class AttributeUpdate {

	private final TLStructuredTypePart attribute;

	private final Wrapper object;

	private boolean disabled;

	private boolean mandatory;

	AttributeUpdate(TLStructuredTypePart attribute, Wrapper object, boolean disabled) {
		this.attribute = attribute;
		this.object = object;
		this.disabled = disabled;
		this.mandatory = attribute.isMandatory();
	}

	public TLStructuredTypePart getAttribute() {
		return attribute;
	}

	/**
	 * The edited object, <code>null</code> when creating one.
	 */
	public Wrapper getObject() {
		return object;
	}

	/**
	 * The attribute's current value, <code>null</code> when creating an object.
	 */
	public Object getValue() {
		return object == null ? null : object.getValue(attribute.getName());
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setIsDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setIsMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
