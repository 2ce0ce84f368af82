/*
 * Makes a command executable only when the worklist entry's activity reports an assignment. Any
 * component implementing WorklistEntryAware can use it; any other component makes the cast throw.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.WorklistEntryAware;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

/**
 * Executable when the activity of the component's worklist entry is locked by any user.
 */
public class IsLockedWorklistEntryRule implements ExecutabilityRule {

	/** The single instance. */
	public static final IsLockedWorklistEntryRule INSTANCE = new IsLockedWorklistEntryRule();

	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private IsLockedWorklistEntryRule() {
		// singleton
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		WorklistEntry theWLE = ((WorklistEntryAware) aComponent).getWorklistEntry();
		// The null argument to isAssigned matches the any-user rule above; with no entry the
		// command is hidden.
		boolean isLocked = (theWLE != null) && theWLE.getWorkflowProcessActivity().isAssigned(null);
		return isLocked ? ExecutableState.EXECUTABLE : ExecutableState.NOT_EXEC_HIDDEN;
	}
}
