// Stand-in for the host platform's class com.cyrarix.layout.form.template.FormTemplate: an XHTML layout of a form group.
package com.cyrarix.layout.form.template;

import com.cyrarix.layout.ResPrefix;

import org.w3c.dom.Document;

/**
 * An XHTML layout of a form group whose members are rendered by a {@link ControlProvider}.
 */
public class FormTemplate {

	private final ResPrefix resPrefix;

	private final ControlProvider controlProvider;

	/**
	 * @param aResPrefix
	 *        Prefix of the labels.
	 * @param aProvider
	 *        Creates the controls of the members.
	 * @param isTextFallback
	 *        Whether a missing label falls back to the member name (kept, not used by the stand-in).
	 * @param aDocument
	 *        The XHTML layout (not used by the stand-in).
	 */
	public FormTemplate(ResPrefix aResPrefix, ControlProvider aProvider, boolean isTextFallback, Document aDocument) {
		resPrefix = aResPrefix;
		controlProvider = aProvider;
	}

	/**
	 * The prefix of the labels.
	 */
	public ResPrefix getResPrefix() {
		return resPrefix;
	}

	/**
	 * Creates the controls of the members.
	 */
	public ControlProvider getControlProvider() {
		return controlProvider;
	}
}
