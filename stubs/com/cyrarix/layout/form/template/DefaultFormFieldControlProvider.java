// Stand-in for the host platform's class com.cyrarix.layout.form.template.DefaultFormFieldControlProvider: the standard control of a field.
package com.cyrarix.layout.form.template;

import com.cyrarix.layout.Control;

/**
 * Gives the standard control of a form member: one that shows the member.
 */
public class DefaultFormFieldControlProvider implements ControlProvider {

	/** The single instance. */
	public static final DefaultFormFieldControlProvider INSTANCE = new DefaultFormFieldControlProvider();

	@Override
	public Control createControl(Object aModel, String aStyle) {
		return () -> aModel;
	}
}
