package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.element.meta.form.component.AbstractApplyAttributedCommandHandler;
import com.cyrarix.layout.form.component.AbstractApplyCommandHandler;

/**
 * Save command of the task view: stores the form into the workflow instance and leaves edit mode;
 * the activity stays open.
 */
public class StoreActivityCommandHandler extends AbstractApplyAttributedCommandHandler {

	public StoreActivityCommandHandler(InstantiationContext context, AbstractApplyCommandHandler.Config config) {
		super(context, config);
	}

	@Override
	protected boolean isSaveCommmand() {
		return true;
	}
}
