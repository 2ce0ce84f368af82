// Stand-in for the host platform's class com.cyrarix.layout.form.model.FormFactory: creates form fields.
package com.cyrarix.layout.form.model;

import com.cyrarix.layout.form.constraints.Constraint;

import java.util.List;

/**
 * Creates form fields.
 */
public class FormFactory {

	/**
	 * A select field with the given options and initial selection (<code>null</code> for none).
	 */
	public static SelectField newSelectField(String aName, List<?> someOptions, boolean isMultiple, List<?> aSelection,
			boolean isImmutable) {
		return new SelectField(aName, someOptions, isMultiple, aSelection, false, isImmutable, null);
	}

	/**
	 * A select field with the given options, nothing selected.
	 */
	public static SelectField newSelectField(String aName, List<?> someOptions, boolean isMultiple, boolean isMandatory,
			boolean isImmutable, Constraint aConstraint) {
		return new SelectField(aName, someOptions, isMultiple, null, isMandatory, isImmutable, aConstraint);
	}

	/**
	 * A text field with the given value.
	 */
	public static StringField newStringField(String aName, Object aValue, boolean isImmutable) {
		return new StringField(aName, aValue, false, isImmutable, null);
	}

	/**
	 * An empty text field.
	 */
	public static StringField newStringField(String aName, boolean isMandatory, boolean isImmutable, Constraint aConstraint) {
		return new StringField(aName, null, isMandatory, isImmutable, aConstraint);
	}
}
