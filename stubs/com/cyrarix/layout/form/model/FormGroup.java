// Stand-in for the host platform's class com.cyrarix.layout.form.model.FormGroup: a named group of form members.
package com.cyrarix.layout.form.model;

import com.cyrarix.layout.ResPrefix;
import com.cyrarix.layout.form.FormContainer;
import com.cyrarix.layout.form.template.ControlProvider;

/**
 * A named group of form members, rendered by its {@link ControlProvider} where one is set.
 */
public class FormGroup extends FormContainer {

	private ControlProvider controlProvider;

	/**
	 * An empty group of the given name and label prefix.
	 */
	public FormGroup(String aName, ResPrefix aResPrefix) {
		super(aName, aResPrefix);
	}

	/**
	 * Sets the provider of the control that renders this group.
	 */
	public void setControlProvider(ControlProvider aProvider) {
		controlProvider = aProvider;
	}

	/**
	 * The provider of the control that renders this group, <code>null</code> for the default.
	 */
	public ControlProvider getControlProvider() {
		return controlProvider;
	}
}
