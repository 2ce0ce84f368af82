// Stand-in for the host platform's class com.cyrarix.layout.form.component.FormComponent: a component showing a form.
package com.cyrarix.layout.form.component;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * A component showing a form. The form is created by {@link #createFormContext()} on first
 * access and kept until {@link #removeFormContext()}. The component is in view or edit mode.
 */
public abstract class FormComponent extends LayoutComponent {

	/**
	 * Configuration of a form component.
	 */
	public interface Config extends LayoutComponent.Config {
		// No own properties.
	}

	/** Mode in which the form is only shown. */
	public static final int VIEW_MODE = 0;

	/** Mode in which the form is edited. */
	public static final int EDIT_MODE = 1;

	private FormContext formContext;

	private int mode = VIEW_MODE;

	/**
	 * Creates the component from its configuration.
	 */
	public FormComponent(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}

	/**
	 * Creates the form of this component.
	 */
	public abstract FormContext createFormContext();

	/**
	 * The form, created on first access.
	 */
	public FormContext getFormContext() {
		if (formContext == null) {
			formContext = createFormContext();
		}
		return formContext;
	}

	/**
	 * Whether the form exists.
	 */
	public boolean hasFormContext() {
		return formContext != null;
	}

	/**
	 * Drops the form; the next access creates it again.
	 */
	public void removeFormContext() {
		formContext = null;
		invalidate();
	}

	/**
	 * Switches to {@link #VIEW_MODE} or {@link #EDIT_MODE}.
	 * 
	 * @return Whether the mode changed.
	 */
	public boolean setComponentMode(int aMode) throws IllegalArgumentException {
		if (aMode != VIEW_MODE && aMode != EDIT_MODE) {
			throw new IllegalArgumentException("Unknown component mode " + aMode);
		}
		boolean isChanged = mode != aMode;
		mode = aMode;
		if (isChanged) {
			invalidate();
		}
		return isChanged;
	}

	/**
	 * Whether the form is only shown.
	 */
	public boolean isInViewMode() {
		return mode == VIEW_MODE;
	}
}
