package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;

/**
 * This Interface is used by the {@link ParameterBasedTaskView} to check, if the workflow activity
 * is already executed or not. 
 */
public interface StateChecker {

    /**
     * This method checks, if the workflow activity is already executed or not.
     * If the workflow activity is executed, the method returns true otherwise false.
     * 
     * @param aWLE the worklistentry of the activity to check 
     *
     * @return true = activity is activ / executed, false otherwise.
     */
    boolean isActiv(WorklistEntry aWLE);

	/**
     * Default implementation for a StateChecker.
      */
	static class DefaultStateChecker implements StateChecker {
		/** 
		 * In this case we check only if the activity is completed. If not, we say,
		 * that it is activ.
		 * 
		 * @param aWLE the worklistentry of the activity to check 
		 *
		 * @return true = activity is not completed, false otherwise.
		 */
		@Override
		public boolean isActiv(WorklistEntry aWLE) {
			// Only completion is checked, so any activity whose process activity is not completed
			// counts as active.
			return ! aWLE.getWorkflowProcessActivity().isCompleted();
		}
	}
}
