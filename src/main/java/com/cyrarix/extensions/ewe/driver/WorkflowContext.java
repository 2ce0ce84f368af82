package com.cyrarix.extensions.ewe.driver;

import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Helper interface to unify access to models. This means to access workflows to show internal or
 * persistent workflows.
 */
public interface WorkflowContext {

    /**
     * get the workflow version for the given workflow id and workflow version.
     * 
     * @param   anId        the id of the wanted workflow.
     * @param   aVersion    the version of the wanted workflow.
     * @return  for non <code>null</code> values both parameters this is the according workflow
     *          version and not <code>null</code>, <code>null</code> otherwise.
     */
    EWEWorkflow getWorkflow(String anId, String aVersion);
    
    /**
     * get the actual workflow for the given workflow id.
     * 
     * @param   anId        the id of the wanted workflow.
     * @return  for a workflow that stands in the running state the actual workflow
     *          version of this workflow. If no actual workflow version exists, this method returns
     *          <code>null</code>.
     */
    EWEWorkflow getActiveWorkflow(String anId);

    /**
     * get the running workflow version for the given workflow id.
     *
     * @param aWorkflowId the id of the workflow, whose actual version is to get.
     * @return the version of the running workflow, <code>null</code> if there is none.
     * @throws Exception if retrieving the version fails.
     */
    String getRunningWorkflowVersion(String aWorkflowId) throws Exception;

    /**
     * get all Workflow versions together with their Workflow ids.
     * 
     * @return  maps of the form {workflow id -> {workflow version -> ewe workflow object}}
     *          all workflow versions which are heavyweight objects in the server together
     *          with their workflow ids.
     */
    Map<String, Map<String, EWEWorkflow>> getWorkflowVersions();

    /**
     * get a map with all active (state == 2) workflow versions together with their workflow ids.
     * 
     * @return  a Map of the form {workflow id -> ewe workflow object}. This map contains all
     *          workflow versions which are heavyweight objects in the server and which are active
     *          together with their workflow ids.
     */
    Map<String, EWEWorkflow> getActiveWorkflows();
    
    /**
     * adapts the state of the internal driver cache.
     * This is the cache maintaining the workflow version for each runnable workflow.
     * 
     * @param   aWorkflow   The workflow whose state has changed.
     */
    void adaptStateCache(EWEWorkflow aWorkflow);
    
    /**
     * sets the given version as the latest/active version of a workflow by switching the state
     * of the previously active version to non running and the state of the given version to running.
     * @param   aWorkflowId     id of the workflow that is to update.
     * @param   aNewVersion     The version to set as the new version for this workflow.
     */
    void setCurrentWorkflowVersion(String aWorkflowId, String aNewVersion);
    
    /**
     * get the current workflow version for the given workflow id.
     * 
     * @param   anID    the workflow Id of the EWEWorkflow, whose actual version is to get.
     * @return  the version of the current workflow, <code>null</code> if there is none.
     */
    String getCurrentWorkflowVersion(String anID);

    /**
     * creates a new workflow out of a modeler model. Since this is not only another import but
     * also the complete deployment of the model, the creation of workflows model a bit more complex
     * than the import.
     * 
     * @param aModelerModel
     *        the model-file that is to import.
     * @return the just imported workflow.
     * @throws EWEException in case of an exception with the ewe workflow system.
     * @throws IOException in case of a general exception.
     */
    EWEWorkflow createWorkflowFromModelerModel(File aModelerModel) throws EWEException, IOException;
}
