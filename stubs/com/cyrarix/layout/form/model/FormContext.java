// Stand-in for the host platform's class com.cyrarix.layout.form.model.FormContext: the top container of a component's form.
package com.cyrarix.layout.form.model;

import com.cyrarix.layout.ResPrefix;
import com.cyrarix.layout.form.FormContainer;
import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * The top container of the form of a component.
 */
public class FormContext extends FormContainer {

	/**
	 * The form of the given component, labelled with its resource prefix.
	 */
	public FormContext(LayoutComponent aComponent) {
		this(aComponent.getName(), aComponent.getResPrefix());
	}

	/**
	 * A form of the given name and label prefix.
	 */
	public FormContext(String aName, ResPrefix aResPrefix) {
		super(aName, aResPrefix);
	}
}
