package com.cyrarix.extensions.ewe.persistency;

import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.importer.AdonisImportHelper;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Storage of workflow definitions, processes, activity coordinates and workflow images.
 */
public interface PersistencyHandler {

	/**
	 * Stores the given workflow definition; for an existing id and version only its state.
	 */
	void storeWorkflowP(EWEWorkflow aWorkflow);

	/**
	 * Loads all stored workflow definitions.
	 */
	Collection<EWEWorkflow> loadAllWorkflowsP();

	/**
	 * Stores the given process on the given connection without committing it.
	 */
	void storeProcessP(Connection aConnection, WorkflowProcess aProcess);

	/**
	 * Loads all stored processes.
	 */
	Collection<WorkflowProcess> loadAllProcessesP(WorkflowCache aWFC);

	/**
	 * Loads the process of the given workflow instance.
	 */
	WorkflowProcess loadNewProcess(EWEWorkflow aWorkflow, TLID anInstanceID);

	/**
	 * Refreshes the given process from the storage.
	 */
	void updateProcessCache(EWEWorkflow aWorkflow, WorkflowProcess aProcess);

	/**
	 * Removes the process of the given workflow instance.
	 */
	boolean removeProcessIntern(TLID anId);

	/**
	 * Stores the given activity coordinates (activity id to coordinates).
	 */
	void storeActivityCoordsIntern(String aWfId, String aWfVersion, Map<String, AdonisImportHelper.IdCoord> someCoords)
			throws SQLException;

	/**
	 * Returns the stored coordinates of the given activity, or <code>null</code>.
	 */
	AdonisImportHelper.IdCoord getActivityCoordIntern(String aWfId, String aWfVersion, String anActivityId)
			throws SQLException;

	/**
	 * Stores the content of the given file as image of the given workflow version.
	 */
	void storeImageInternP(String aWfId, String aWfVersion, File aFile) throws SQLException;

	/**
	 * Returns the stored image of the given workflow version.
	 */
	InputStream getImageStreamP(String aWfId, String aWfVersion) throws SQLException;

	/**
	 * Returns the workflow instance id of the given process id, or <code>null</code>.
	 */
	TLID getInstanceIdP(long aProcessId) throws SQLException;

	/**
	 * Returns the ids of all workflow instances on which the given user holds any role.
	 */
	List<TLID> getWorkflowInstancesWithAnyRoleForIDP(String aUserID) throws SQLException;

}
