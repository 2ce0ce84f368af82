// Stand-in for the host platform's class com.cyrarix.layout.form.template.FormGroupControl: renders a form group through a template.
package com.cyrarix.layout.form.template;

import com.cyrarix.layout.Control;
import com.cyrarix.layout.form.model.FormGroup;

/**
 * Renders a form group through a {@link FormTemplate}.
 */
public class FormGroupControl implements Control {

	private final FormGroup group;

	private final FormTemplate template;

	/**
	 * The control of the given group in the given template.
	 */
	public FormGroupControl(FormGroup aGroup, FormTemplate aTemplate) {
		group = aGroup;
		template = aTemplate;
	}

	@Override
	public Object getModel() {
		return group;
	}

	/**
	 * The template the group is rendered through.
	 */
	public FormTemplate getTemplate() {
		return template;
	}
}
