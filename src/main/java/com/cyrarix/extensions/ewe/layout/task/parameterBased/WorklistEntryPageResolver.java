package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.basic.FileManager;
import com.cyrarix.basic.Logger;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;

import java.io.File;

/**
 * Maps a worklist entry to an activity JSP. A version-specific page wins over the workflow default
 * page, and the fallback is used when neither exists.
 */
public class WorklistEntryPageResolver {

	/**
	 * The singleton instance of this resolver.
	 */
	public static final WorklistEntryPageResolver INSTANCE = new WorklistEntryPageResolver();

	/**
	 * The default path for activity form pages.
	 */
	private static final String PAGE_BASE_PATH = "/jsp/layout/ewe/forms/";

	/**
	 * The path-suffix for a default page.
	 */
	private static final String PAGE_PATH_INSTANCE_DEFAULT = "/default/";

	/**
	 * Delimiter for path elements.
	 */
	private static final String PATH_SEPARATOR = "/";

	/**
	 * The suffix for all pages
	 */
	private static final String PAGE_SUFFIX = ".jsp";

	/**
	 * Private constructor because of singleton
	 */
	private WorklistEntryPageResolver() {
		//
	}

	/**
	 * Returns the page which should be used for the workflow activity,
	 * referenced by the given worklist entry.
	 * 
	 * @param entry
	 *            used to get the workflow process activity to get its name and
	 *            definition version for evaluation the correct jsp for the work
	 *            item.
	 * @param fallback
	 *            this value will be returned if no page for the given worklist
	 *            entry could be found
	 */
	public String getPage(WorklistEntry entry, String fallback) {
		// A null entry goes straight to the fallback.
		if (entry != null) {
			WorkflowProcess theProcess = entry.getWorkflowProcess();
			EWEWorkflow theWorkflow = theProcess.getModel();
			WorkflowProcessActivity theActivity = entry.getWorkflowProcessActivity();

			String theWorkflowId = theWorkflow.getId();
			String theVersion = theWorkflow.getVersion();
			String theActivityName = theActivity.getModel().getId();

			// Example: workflow "order", version "2", activity "check" gives
			// /jsp/layout/ewe/forms/order/2/check.jsp.
			String thePage = PAGE_BASE_PATH + 
							 theWorkflowId + 
							 PATH_SEPARATOR + 
							 theVersion + 
							 PATH_SEPARATOR + 
							 theActivityName + 
							 PAGE_SUFFIX;

			// Same example without a version gives /jsp/layout/ewe/forms/order/default/check.jsp.
			String theDefaultPage = PAGE_BASE_PATH + 
							  theWorkflowId + 
							  PAGE_PATH_INSTANCE_DEFAULT + 
							  theActivityName + PAGE_SUFFIX;
			try {
				// first we look, if there is a workflow-specific page for the
				// given version 
				File thePageFile = FileManager.getInstance().getFile(thePage, false);
				// A null file means no page exists at that path.
				if (thePageFile != null) {
					return thePage;
				}
				// then we look, if there is a default page for the workflow
				thePageFile = FileManager.getInstance().getFile(theDefaultPage,  false);

				if (thePageFile != null) {
					return theDefaultPage;
				}
			} catch (Exception e) {
				// Lookup errors are logged and the fallback is returned instead.
				Logger.error("Error while getting activity page for Workflow: " + theWorkflowId + " Version: "
						+ theVersion + " Activity: " + theActivityName + ".", e, this);
			}
		}
		return fallback;
	}
}
