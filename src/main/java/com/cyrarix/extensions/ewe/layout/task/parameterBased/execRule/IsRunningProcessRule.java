/*
 * Compares the state of the worklist entry's process with WorkflowProcess.STATE_RUNNING to decide
 * whether a command may run. Any component implementing WorklistEntryAware can use it; any other
 * component makes the cast throw.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.WorklistEntryAware;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

/**
 * Executable when the process of the component's worklist entry is running (not stopped,
 * aborted or completed).
 */
public class IsRunningProcessRule implements ExecutabilityRule {

	/** The single instance. */
	public static final IsRunningProcessRule INSTANCE = new IsRunningProcessRule();

	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private IsRunningProcessRule() {
		// singleton
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		WorklistEntry theWLE = ((WorklistEntryAware) aComponent).getWorklistEntry();
		// The null check guards getWorkflowProcess; every state other than exactly STATE_RUNNING,
		// and a missing entry, give NOT_EXEC_HIDDEN.
		boolean isRunning = (theWLE != null) && theWLE.getWorkflowProcess().getState() == WorkflowProcess.STATE_RUNNING;
		return isRunning ? ExecutableState.EXECUTABLE : ExecutableState.NOT_EXEC_HIDDEN;
	}
}
