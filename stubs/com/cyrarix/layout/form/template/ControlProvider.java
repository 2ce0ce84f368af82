// Stand-in for the host platform's class com.cyrarix.layout.form.template.ControlProvider: creates the control rendering a form member.
package com.cyrarix.layout.form.template;

import com.cyrarix.layout.Control;

/**
 * Creates the control that renders a form member.
 */
public interface ControlProvider {

	/**
	 * The control rendering the given model in the given style.
	 */
	Control createControl(Object aModel, String aStyle);
}
