// Stand-in for the host platform's class com.cyrarix.element.meta.form.component.AbstractApplyAttributedCommandHandler: stores an attribute form into its objects.
package com.cyrarix.element.meta.form.component;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.element.meta.form.AttributeFormContext;
import com.cyrarix.layout.form.component.AbstractApplyCommandHandler;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * Apply command of an {@link EditAttributedComponent}: its target is the edited object, and the
 * attribute form is written back into the objects it was made for.
 */
public abstract class AbstractApplyAttributedCommandHandler extends AbstractApplyCommandHandler {

	/**
	 * Creates the handler from its configuration.
	 */
	public AbstractApplyAttributedCommandHandler(InstantiationContext aContext, AbstractApplyCommandHandler.Config aConfig) {
		super(aContext, aConfig);
	}

	@Override
	public Object getTargetModel(LayoutComponent aComponent) {
		if (aComponent instanceof EditAttributedComponent) {
			return ((EditAttributedComponent) aComponent).getModelLegacy();
		}
		return super.getTargetModel(aComponent);
	}

	@Override
	protected boolean storeChanges(FormContext aContext, Object aModel) throws Exception {
		if (aContext instanceof AttributeFormContext) {
			((AttributeFormContext) aContext).store();
		}
		return true;
	}
}
