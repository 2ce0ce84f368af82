// Stand-in for the host platform's class com.cyrarix.element.meta.form.AttributeFormContext: a form over attributes of objects.
package com.cyrarix.element.meta.form;

import com.cyrarix.element.meta.AttributeUpdate;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.layout.ResPrefix;
import com.cyrarix.layout.form.FormField;
import com.cyrarix.layout.form.FormMember;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.layout.form.model.SelectField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form with one field per {@link AttributeUpdate}, named by the attribute (with a number appended
 * when the name is taken by an attribute of another object). {@link #store()} writes the field
 * values back.
 */
public class AttributeFormContext extends FormContext {

	private final Map<String, AttributeUpdate> updates = new LinkedHashMap<>();

	/**
	 * An empty form labelled with the given prefix.
	 */
	public AttributeFormContext(ResPrefix aResPrefix) {
		super("attributeForm", aResPrefix);
	}

	/**
	 * Adds the field of the given update.
	 * 
	 * @return The field, <code>null</code> if the attribute cannot be edited in a form.
	 */
	public FormMember addFormConstraintForUpdate(AttributeUpdate anUpdate) {
		String theName = anUpdate.getAttribute().getName();
		for (int i = 1; hasMember(theName); i++) {
			theName = anUpdate.getAttribute().getName() + "_" + i;
		}
		FormMember theMember = AttributeFormFactory.getInstance().toFormMember(anUpdate, this, theName);
		if (theMember != null) {
			addMember(theMember);
			updates.put(theName, anUpdate);
		}
		return theMember;
	}

	/**
	 * Writes the value of every enabled field of an existing object back to its attribute.
	 */
	public void store() {
		for (Map.Entry<String, AttributeUpdate> theEntry : updates.entrySet()) {
			AttributeUpdate theUpdate = theEntry.getValue();
			Wrapper theObject = theUpdate.getObject();
			FormField theField = getField(theEntry.getKey());
			if (theObject != null && theField != null && !theUpdate.isDisabled()) {
				Object theValue = ((theField instanceof SelectField) && !((SelectField) theField).isMultiple())
					? ((SelectField) theField).getSingleSelection() : theField.getValue();
				theObject.setValue(theUpdate.getAttribute().getName(), theValue);
			}
		}
	}
}
