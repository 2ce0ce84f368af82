/*
 * Aborts the process of a ParameterBasedTaskView within the knowledge base and reports failures as
 * error text instead of throwing. handleCommand aborts, then commits, and rolls back on any
 * failure; afterwards listeners are told that the workflow instance changed. Executability is
 * limited to view mode.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.AbstractCommandHandler;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.boundsec.simple.SimpleBoundCommandGroup;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.InViewModeExecutable;

import java.util.Map;

/** Command handler aborting the workflow process shown in the task view. */
public class CancelProcessCommandHandler extends AbstractCommandHandler {

	public CancelProcessCommandHandler(InstantiationContext context, CommandHandler.Config config) {
		// A command group set in the configuration is kept; WRITE is used only when none is set.
		super(context, copyAndInitIfGroupNull(config, SimpleBoundCommandGroup.WRITE));
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object model, Map<String, Object> someArguments) {
		HandlerResult theResult = new HandlerResult();
		KnowledgeBase theKB = EWEConfiguration.getInstance().getKnowledgeBase();
		try {
			WorkflowProcess theProcess = ((ParameterBasedTaskView) aComponent).getProcess();
			// Only a running or stopped process can be aborted.
			if (!theProcess.abort() || !theKB.commit()) {
				// Reached when abort refused or commit failed; the || skips commit entirely when
				// abort returns false.
				theKB.rollback();
				theResult.addErrorText("Could not cancel process.");
			}
			// Also fired after a failed abort, so listeners refresh from the rolled-back state.
			aComponent.fireModelModifiedEvent(theProcess.getWorkflowInstance(), aComponent);
		} catch (Exception e) {
			// Any exception, including a failing cast or a null process, ends in the same rollback
			// and error text.
			theKB.rollback();
			theResult.addErrorText("Could not cancel process.");
		}
		return theResult;
	}

	@Override
	@Deprecated
	public ExecutabilityRule createExecutabilityRule() {
		return InViewModeExecutable.INSTANCE;
	}
}
