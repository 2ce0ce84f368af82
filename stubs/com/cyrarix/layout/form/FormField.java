// Stand-in for the host platform's class com.cyrarix.layout.form.FormField: a form field holding one value.
package com.cyrarix.layout.form;

import com.cyrarix.layout.form.constraints.Constraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A field holding one value; it may be mandatory, immutable and constrained.
 */
public abstract class FormField extends FormMember {

	private Object value;

	private boolean mandatory;

	private boolean immutable;

	private Constraint constraint;

	private final List<ValueListener> listeners = new ArrayList<>();

	/**
	 * Creates a field with the given name and initial value.
	 */
	protected FormField(String aName, Object aValue, boolean isMandatory, boolean isImmutable, Constraint aConstraint) {
		super(aName);
		value = aValue;
		mandatory = isMandatory;
		immutable = isImmutable;
		constraint = aConstraint;
	}

	/**
	 * The current value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value, as the user does; the value listeners are told of a change.
	 */
	public void setValue(Object aValue) {
		Object theOld = value;
		value = aValue;
		if (!Objects.equals(theOld, aValue)) {
			for (ValueListener theListener : new ArrayList<>(listeners)) {
				theListener.valueChanged(this, theOld, aValue);
			}
		}
	}

	/**
	 * Sets the initial value; no listener is told.
	 */
	public void initializeField(Object aValue) {
		value = aValue;
	}

	/**
	 * Adds a listener told of value changes.
	 */
	public void addValueListener(ValueListener aListener) {
		listeners.add(aListener);
	}

	/**
	 * Whether a value is required.
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Sets whether a value is required.
	 */
	public void setMandatory(boolean isMandatory) {
		mandatory = isMandatory;
	}

	/**
	 * Whether the user may not change the value.
	 */
	public boolean isImmutable() {
		return immutable;
	}

	/**
	 * Sets whether the user may not change the value.
	 */
	public void setImmutable(boolean isImmutable) {
		immutable = isImmutable;
	}

	/**
	 * Valid when a mandatory field has a non-empty value and the constraint accepts the value.
	 */
	@Override
	public boolean checkAll() {
		boolean isEmpty = value == null || "".equals(value) || ((value instanceof Collection) && ((Collection<?>) value).isEmpty());
		if (mandatory && isEmpty) {
			return false;
		}
		return constraint == null || constraint.check(value);
	}
}
