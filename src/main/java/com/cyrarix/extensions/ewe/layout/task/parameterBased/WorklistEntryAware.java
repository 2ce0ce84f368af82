package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;

/**
 * Implemented by components bound to a worklist entry. isPerformOnCommit decides between saving
 * the model and committing the process.
 */
public interface WorklistEntryAware {
    
    /** 
     * Returns the current worklist entry.
     * 
     * @return the current worklist entry
     */
    WorklistEntry getWorklistEntry ();
    
    /**
     * Indicator for a model save or a commit at the workflow process.
     * 
     * @return <code>true</code> if the model should be saved or a commit should be performed
     */
    boolean isPerformOnCommit();
}
