/*
 * Makes a command executable only while the task view's worklist entry is active, as judged by the
 * view's state checker. The component must be a ParameterBasedTaskView, otherwise the cast throws
 * ClassCastException.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

/**
 * Executable when the {@link ParameterBasedTaskView} has a worklist entry whose activity its
 * {@link ParameterBasedTaskView#getStateChecker() state checker} finds active.
 */
public class IsActiveProcessRule implements ExecutabilityRule {

	/** The single instance. */
	public static final IsActiveProcessRule INSTANCE = new IsActiveProcessRule();

	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private IsActiveProcessRule() {
		// singleton
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		ParameterBasedTaskView theView = (ParameterBasedTaskView) aComponent;
		WorklistEntry theWLE = theView.getWorklistEntry();
		// A missing entry short-circuits to inactive before the state checker is asked, so isActiv
		// is never called with null.
		boolean isActive = (theWLE != null) && theView.getStateChecker().isActiv(theWLE);
		// Any other outcome hides the command instead of offering it.
		return isActive ? ExecutableState.EXECUTABLE : ExecutableState.NOT_EXEC_HIDDEN;
	}
}
