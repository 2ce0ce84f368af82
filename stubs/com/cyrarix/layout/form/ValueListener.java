// Stand-in for the host platform's class com.cyrarix.layout.form.ValueListener: told when the user changes a field.
package com.cyrarix.layout.form;

/**
 * Told when the value of a field changes.
 */
public interface ValueListener {

	/**
	 * The value of the given field changed from the old to the new value.
	 */
	void valueChanged(FormField aField, Object anOldValue, Object aNewValue);
}
