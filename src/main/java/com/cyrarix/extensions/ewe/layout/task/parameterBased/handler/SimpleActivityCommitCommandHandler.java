/*
 * Completes the activity of the task view's worklist entry through EWEDriver, then commits the
 * knowledge base, rolling back and adding error text on failure instead of throwing.
 * createExecutabilityRule combines the view-mode, active-entry and simple-activity rules. The view
 * must be a ParameterBasedTaskView, since the cast sits inside the try block and a wrong type ends
 * there as an error.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule.IsActiveProcessRule;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule.IsSimpleActivityRule;
import com.cyrarix.knowledge.service.KnowledgeBase;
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

/** Command handler completing an active activity that has no output parameters to edit. */
public class SimpleActivityCommitCommandHandler extends AbstractCommandHandler {

	public SimpleActivityCommitCommandHandler(InstantiationContext context, CommandHandler.Config config) {
		super(context, copyAndInitIfGroupNull(config, SimpleBoundCommandGroup.WRITE));
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object model, Map<String, Object> someArguments) {
		// An empty result means success; every failure path adds the same error text.
		HandlerResult theResult = new HandlerResult();
		KnowledgeBase theKB = EWEConfiguration.getInstance().getKnowledgeBase();
		try {
			// A null entry throws on the next line and is reported through the catch block.
			WorklistEntry theWLE = ((ParameterBasedTaskView) aComponent).getWorklistEntry();
			EWEDriver.getInstance().commitWorklistEntry(theWLE.getWorkflowProcessActivity());
			// commit signals failure by returning false, so this path rolls back and reports
			// exactly like the catch block.
			if (!theKB.commit()) {
				theKB.rollback();
				theResult.addErrorText("Could not commit activity.");
			}
			// Fired with the entry rather than the instance, and also after a failed commit, so
			// listeners reload it in either case.
			aComponent.fireModelModifiedEvent(theWLE, aComponent);
		} catch (Exception e) {
			theKB.rollback();
			theResult.addErrorText("Could not commit activity.");
		}
		return theResult;
	}

	@Override
	@Deprecated
	public ExecutabilityRule createExecutabilityRule() {
		// Combines view mode, an active worklist entry and an activity without output parameters
		// to edit.
		return CombinedExecutabilityRule.combine(
					InViewModeExecutable.INSTANCE,
					IsActiveProcessRule.INSTANCE,
					IsSimpleActivityRule.INSTANCE
				);
	}
}
