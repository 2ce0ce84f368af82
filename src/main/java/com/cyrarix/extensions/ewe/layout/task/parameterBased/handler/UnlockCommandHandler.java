/*
 * Releases the lock on the worklist entry shown by a ParameterBasedTaskView and persists the
 * release. handleCommand unlocks through EWEDriver with the current user's name, invalidates the
 * view's buttons, commits the knowledge base and fires a model-modified event for the entry. An
 * exception or a false commit leads to a rollback and an error text. Its rule differs from the
 * lock handler's only in requiring the entry to be locked instead of unlocked.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.base.security.SecurityContext;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule.IsActiveProcessRule;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule.IsLockedWorklistEntryRule;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.AbstractCommandHandler;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.boundsec.simple.SimpleBoundCommandGroup;
import com.cyrarix.tool.execution.CombinedExecutabilityRule;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.InViewModeExecutable;

import java.util.Map;

public class UnlockCommandHandler extends AbstractCommandHandler {

	public static final String COMMAND = "unlockEWEActivity";

	public UnlockCommandHandler(InstantiationContext context, CommandHandler.Config config) {
		super(context, copyAndInitIfGroupNull(config, SimpleBoundCommandGroup.WRITE));
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object model, Map<String, Object> someArguments) {

		HandlerResult theResult = new HandlerResult();

		try {
			ParameterBasedTaskView thePBTV = (ParameterBasedTaskView) aComponent;
			WorklistEntry theWLE = thePBTV.getWorklistEntry();
			// This handler does not itself check who holds the lock; it only passes the current
			// user's name to EWEDriver along with the entry.
			EWEDriver.getInstance().unlockWorklistEntry(theWLE, SecurityContext.getCurrentUser().getUserName());
			thePBTV.invalidateButtons();

			boolean success = EWEConfiguration.getInstance().getKnowledgeBase().commit();
			if (!success) {
				EWEConfiguration.getInstance().getKnowledgeBase().rollback();
				theResult.addErrorText("Could not unlock activity.");
			}

			// The event fires after the commit branch, also when the commit failed and was rolled
			// back.
			aComponent.fireModelModifiedEvent(theWLE, aComponent);

		} catch (Exception e) {
			Logger.error("Could not unlock activity.", e, this);
			// The rollback also covers failures before the commit, such as a component that is not
			// a ParameterBasedTaskView.
			EWEConfiguration.getInstance().getKnowledgeBase().rollback();
			theResult.addErrorText("Could not unlock activity.");
		}

		return theResult;
	}

	/**
	 * @see #isExecutable(LayoutComponent, Object, Map)
	 */
	@Override
	@Deprecated
	public ExecutabilityRule createExecutabilityRule() {
		return	CombinedExecutabilityRule.combine(
					InViewModeExecutable.INSTANCE,
					IsActiveProcessRule.INSTANCE,
					IsLockedWorklistEntryRule.INSTANCE
				);
	}
}
