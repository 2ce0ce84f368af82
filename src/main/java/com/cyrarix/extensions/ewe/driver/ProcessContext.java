/*
 * Looks up workflow processes by instance id, lists all and running ones, creates new ones and
 * records state changes; ProcessCache implements it for its shared cache and per-transaction
 * views.
 */
package com.cyrarix.extensions.ewe.driver;

import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.util.Collection;

public interface ProcessContext {

	public void adaptToProcessState(WorkflowProcess aProcess);

	public void init();

	public WorkflowProcess getWorkflowProcess(TLID anId);

	public Collection<WorkflowProcess> getWorkflowProcesses();
	
	public Collection<WorkflowProcess> getActiveWorkflowProcesses();

	public WorkflowProcess createWorkflowProcess(WorkflowInstance wfi, String aWorkflowName)
			throws Exception;
}
