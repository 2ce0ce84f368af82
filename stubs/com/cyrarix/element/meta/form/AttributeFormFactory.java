// Stand-in for the host platform's class com.cyrarix.element.meta.form.AttributeFormFactory: makes the form field of an attribute update.
package com.cyrarix.element.meta.form;

import com.cyrarix.element.meta.AttributeUpdate;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.layout.form.FormField;
import com.cyrarix.layout.form.model.FormFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Makes the form field of an {@link AttributeUpdate}: a select field for object and collection
 * values and for unset attributes of a reference type (without options), a text field otherwise;
 * disabled updates give immutable fields.
 */
public class AttributeFormFactory {

	/** Types whose attributes hold objects, so an unset one still gets a select field. */
	private static final List<String> REFERENCE_TYPES = Arrays.asList("reference", "actor");

	private static final AttributeFormFactory INSTANCE = new AttributeFormFactory();

	/**
	 * The single instance.
	 */
	public static AttributeFormFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The field of the given update, named as given.
	 * 
	 * @param aContext
	 *        The form the field is made for, may be <code>null</code>.
	 */
	public FormField toFormMember(AttributeUpdate anUpdate, AttributeFormContext aContext, String aName) {
		Object theValue = anUpdate.getValue();
		FormField theField;
		if (theValue instanceof Collection) {
			theField = FormFactory.newSelectField(aName, new ArrayList<>((Collection<?>) theValue), true,
				new ArrayList<>((Collection<?>) theValue), anUpdate.isDisabled());
		} else if (theValue instanceof Wrapper || (theValue == null && REFERENCE_TYPES.contains(anUpdate.getAttribute().getTypeName()))) {
			List<Object> theOptions = (theValue == null) ? new ArrayList<>() : Collections.singletonList(theValue);
			theField = FormFactory.newSelectField(aName, theOptions, false, theOptions, anUpdate.isDisabled());
		} else {
			theField = FormFactory.newStringField(aName, theValue, anUpdate.isDisabled());
		}
		theField.setMandatory(anUpdate.isMandatory());
		return theField;
	}
}
