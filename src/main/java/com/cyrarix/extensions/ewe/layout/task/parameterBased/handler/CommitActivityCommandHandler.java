package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.element.meta.form.component.AbstractApplyAttributedCommandHandler;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.PublicStoreChanges;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.WorklistEntryAware;
import com.cyrarix.layout.form.component.AbstractApplyCommandHandler;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * Apply command of the task view: stores the form into the workflow instance and then, when the
 * view {@link WorklistEntryAware#isPerformOnCommit() performs on commit}, completes the activity
 * of its worklist entry.
 */
public class CommitActivityCommandHandler extends AbstractApplyAttributedCommandHandler {

	public CommitActivityCommandHandler(InstantiationContext context, AbstractApplyCommandHandler.Config config) {
		super(context, config);
	}

	/**
	 * A component implementing {@link PublicStoreChanges} stores the form itself.
	 */
	@Override
	protected boolean storeChanges(FormContext aContext, LayoutComponent aComponent, Object aModel) throws Exception {
		boolean theResult = (aComponent instanceof PublicStoreChanges)
			? ((PublicStoreChanges) aComponent).storeChanges(aContext, aModel, aComponent)
			: super.storeChanges(aContext, aComponent, aModel);
		WorklistEntryAware theView = (WorklistEntryAware) aComponent;
		if (theResult && theView.isPerformOnCommit()) {
			WorklistEntry theWLE = theView.getWorklistEntry();
			EWEDriver.getInstance().commitWorklistEntry(theWLE.getWorkflowProcessActivity());
			aComponent.fireModelModifiedEvent(theWLE, aComponent);
		}
		return theResult;
	}
}
