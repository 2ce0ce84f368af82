/*
 * Extends the switch-to-edit command so that entering edit mode on a ParameterBasedTaskView also
 * locks its worklist entry for the current user. The superclass switch runs first, and the entry
 * is locked only if that switch succeeds. Even then, it is locked only when the view uses
 * lock/unlock and the activity is not completed. The knowledge base is committed afterwards, and
 * listeners hear about the entry only when a lock was actually taken.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.base.security.SecurityContext;
import com.cyrarix.base.services.simpleajax.AJAXCommandHandler;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule.IsRunningProcessRule;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule.IsSimpleActivityRule;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.form.component.SwitchEditCommandHandler;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.execution.CombinedExecutabilityRule;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.NegateRule;

import java.util.Map;

public class SwitchEditAndLockCommandHandler extends SwitchEditCommandHandler {

	public static final String COMMAND = "switchEditEWEActivity";
	
	public SwitchEditAndLockCommandHandler(InstantiationContext context, AJAXCommandHandler.Config config) {
		super(context, config);
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object model, Map<String, Object> someArguments) {
		HandlerResult theResult = super.handleCommand(aContext, aComponent, model, someArguments);
		
		// A failed switch is returned untouched, with no lock and no commit.
		if (theResult.isSuccess()) {
			try {
				boolean hasLocked = false;
				ParameterBasedTaskView thePBTV = (ParameterBasedTaskView) aComponent;
				WorklistEntry theWLE = thePBTV.getWorklistEntry();
				if (thePBTV.useLockUnlock() && !theWLE.getWorkflowProcessActivity().isCompleted()) {
					EWEDriver.getInstance().lockWorklistEntry(theWLE, SecurityContext.getCurrentUser().getUserName());
					hasLocked = true;
				}
				// The commit runs even when no lock was taken, for instance on a completed
				// activity.
				boolean success = EWEConfiguration.getInstance().getKnowledgeBase().commit();
				if (!success) {
					EWEConfiguration.getInstance().getKnowledgeBase().rollback();
					theResult.addErrorText("Could not lock activity.");
				}
				if (hasLocked) {
					aComponent.fireModelModifiedEvent(theWLE, aComponent);
				}
			} catch (Exception e) {
				// An exception only adds error text to the switch result; the knowledge base is
				// not rolled back in this branch.
				theResult.addErrorText("Could not lock activity.");
			}
		}
		return theResult;
	}
	
	/**
	 * @see #isExecutable(LayoutComponent, Object, Map)
	 */
	@Override
	@Deprecated
	public ExecutabilityRule createExecutabilityRule() {
		// Beyond the superclass rule, the command needs a running process and the negated
		// simple-activity rule.
		return	CombinedExecutabilityRule.combine(
					super.createExecutabilityRule(),
					new NegateRule(IsSimpleActivityRule.INSTANCE, true),
					IsRunningProcessRule.INSTANCE
				);
	}
}
