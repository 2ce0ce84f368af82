// Stand-in for the host platform's class com.cyrarix.layout.form.model.StringField: a text field.
package com.cyrarix.layout.form.model;

import com.cyrarix.layout.form.FormField;
import com.cyrarix.layout.form.constraints.Constraint;

/**
 * A field holding a text.
 */
public class StringField extends FormField {

	StringField(String aName, Object aValue, boolean isMandatory, boolean isImmutable, Constraint aConstraint) {
		super(aName, aValue, isMandatory, isImmutable, aConstraint);
	}

	/**
	 * Sets the text, as the user does.
	 */
	public void setAsString(String aText) {
		setValue(aText);
	}
}
