/*
 * Forwards persistency calls to the handler of the running EWEDriver through static methods, so
 * callers need no reference to the driver. Each method fetches the handler anew through handler()
 * and passes its arguments and results through unchanged; no state is kept here. The driver must
 * be running when any method is called, since handler() dereferences EWEDriver.getInstance().
 */
package com.cyrarix.extensions.ewe.persistency;

import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.importer.AdonisImportHelper;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Static access to the {@link PersistencyHandler} of the running {@link EWEDriver}.
 */
public final class PersistencyManager {

	/**
	 * Private, as the class holds only static methods.
	 */
	private PersistencyManager() {
	}

	/**
	 * Looked up on every call rather than cached, so a driver that is replaced or restarted is
	 * picked up; if no driver instance exists, the call fails with a NullPointerException.
	 */
	private static PersistencyHandler handler() {
		return EWEDriver.getInstance().getPersistencyHandler();
	}

	/**
	 * @see PersistencyHandler#storeWorkflowP(EWEWorkflow)
	 */
	public static void storeWorkflow(EWEWorkflow aWorkflow) {
		handler().storeWorkflowP(aWorkflow);
	}

	/**
	 * @see PersistencyHandler#storeProcessP(Connection, WorkflowProcess)
	 */
	public static void storeProcess(Connection aConnection, WorkflowProcess aProcess) {
		// The caller supplies the connection, so the process rows are written within the caller's
		// transaction on that connection.
		handler().storeProcessP(aConnection, aProcess);
	}

	/**
	 * @see PersistencyHandler#loadNewProcess(EWEWorkflow, TLID)
	 */
	public static WorkflowProcess loadNewProcess(EWEWorkflow aWorkflow, TLID anInstanceID) {
		return handler().loadNewProcess(aWorkflow, anInstanceID);
	}

	/**
	 * @see PersistencyHandler#updateProcessCache(EWEWorkflow, WorkflowProcess)
	 */
	public static void updateProcess(EWEWorkflow aWorkflow, WorkflowProcess aProcess) {
		// Delegates to updateProcessCache, so this updates the handler's process cache for the
		// given workflow.
		handler().updateProcessCache(aWorkflow, aProcess);
	}

	/**
	 * @see PersistencyHandler#getInstanceIdP(long)
	 */
	public static TLID getInstanceId(long aProcessId) throws SQLException {
		// Unlike the store methods, the lookups and the coordinate and image methods declare
		// SQLException and pass it on to the caller.
		return handler().getInstanceIdP(aProcessId);
	}

	/**
	 * @see PersistencyHandler#getWorkflowInstancesWithAnyRoleForIDP(String)
	 */
	public static List<TLID> getWorkflowInstancesWithAnyRoleForID(String aUserID) throws SQLException {
		return handler().getWorkflowInstancesWithAnyRoleForIDP(aUserID);
	}

	/**
	 * @see PersistencyHandler#getActivityCoordIntern(String, String, String)
	 */
	public static AdonisImportHelper.IdCoord getActivityCoord(String aWfId, String aWfVersion, String anActivityId)
			throws SQLException {
		return handler().getActivityCoordIntern(aWfId, aWfVersion, anActivityId);
	}

	/**
	 * @see PersistencyHandler#storeActivityCoordsIntern(String, String, Map)
	 */
	public static void storeActivityCoords(String aWfId, String aWfVersion,
			Map<String, AdonisImportHelper.IdCoord> someCoords) throws SQLException {
		handler().storeActivityCoordsIntern(aWfId, aWfVersion, someCoords);
	}

	/**
	 * @see PersistencyHandler#storeImageInternP(String, String, File)
	 */
	public static void storeImage(String aWfId, String aWfVersion, File aFile) throws SQLException {
		handler().storeImageInternP(aWfId, aWfVersion, aFile);
	}

}
