/*
 * Persists workflow definitions, running processes with their per-activity state, activity diagram
 * coordinates and workflow images in relational tables, using JDBC connections borrowed from a
 * configured pool. The constructor resolves the pool and its SQL dialect first, then builds every
 * SQL string once, quoting table and column names through that dialect, so request methods only
 * prepare statements and bind parameters. Most writes use update-then-insert: an UPDATE is tried
 * and, when it touches zero rows, an INSERT adds the row. Loading processes runs in two phases:
 * activity rows and instance rows are first pulled into maps keyed by '|'-joined id strings, then
 * updateProcess attaches them to each process model. Every public method borrows and releases its
 * own connection except storeProcessP, which writes on the connection its caller passes in.
 */
package com.cyrarix.extensions.ewe.persistency.database;

import com.cyrarix.basic.CollectionUtil;
import com.cyrarix.basic.Configuration;
import com.cyrarix.basic.DebugHelper;
import com.cyrarix.basic.IdentifierUtil;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.LongID;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.io.StreamUtilities;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;
import com.cyrarix.basic.sql.DBHelper;
import com.cyrarix.basic.sql.PooledConnection;
import com.cyrarix.basic.sql.SQLH;
import com.cyrarix.basic.util.ResKey;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.driver.WorkflowContext;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.engine.WorkflowProcessEngineFactory;
import com.cyrarix.extensions.ewe.importer.AdonisImportHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityParameter;
import com.cyrarix.extensions.ewe.model.ActivityPerformer;
import com.cyrarix.extensions.ewe.model.Actor;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivityInstance;
import com.cyrarix.extensions.ewe.persistency.PersistencyHandler;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.util.error.TopLogicException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The JDBCPersistencyManager implements the persistencyhandler interface and is
 * able to handle JDBC database access. Workflows and Processes can be
 * persistent stored and retrieved.
 *
 */
public final class JDBCPersistencyManager implements PersistencyHandler {

    /**
     * Written by nonEmpty in place of an empty local parameter id and turned back into an empty
     * string by nonMinus when reading, so an empty id makes the round trip '' to '-' to ''.
     */
    private static final String REPLACEMENT_FOR_EMPTY = "-";

    /**
     * PERFORMERCOUNT value that marks a parameter as belonging to the activity itself. Performer
     * parameters carry the performer's index in that column instead, and the read queries filter
     * on it to keep the two groups apart.
     */
    private static final int ACTIVITY_PARAMETER_INDEX = -1;

    /**
     * Joins workflow id, version, activity id and process id into the string keys of the
     * pre-loaded activity and instance maps. For example, workflow 'wf' and version '2' give the
     * activity-list key 'wf|2|' followed by the process id's string form.
     */
    private static final String KEY_SEPARATOR = "|";

	/**
	 * Delete statements run in sequence by removeProcessIntern. The process row is matched on
	 * WFIID, and the activity and instance rows on PROCESSID, with one identifier bound to all
	 * three.
	 */
	private final String _deleteProcessSQLQuery;

	private final String _deleteProcessActivitiesSQLQuery;

	private final String _deleteProcessActivityInstancesSQLQuery;

    /**
     * Full insert of a workflow row. storeWorkflowP uses it only when the state-only update in the
     * next field matched no existing id and version.
     */
    private final String _createWorkflowSQLQuery;

    private final String _updateWorkflowSQLQuery;

    /**
     * Insert statements for actor, activity, parameter and performer rows. storeWorkflowP prepares
     * them together and reuses each one for many rows by rebinding and clearing parameters.
     */
    private final String _createActivitySQLQuery;

    private final String _createActorSQLQuery;

    private final String _createActivityParameterSQLQuery;

    private final String _createActivityPerformerSQLQuery;

    /**
     * Read statements that loadAllWorkflowsP prepares once and readWorkFlows reuses for every
     * workflow, activity and performer.
     */
    private final String _getWorkflowsSQLQuery;

    private final String _getActivitiesSQLQuery;

    private final String _getActorsSQLQuery;

    private final String _getActivityParametersSQLQuery;

    private final String _getActivityPerfomersSQLQuery;

    /**
     * Joins workflow instances with role assignments of one person. It is used only by
     * getWorkflowInstancesWithAnyRoleForIDP.
     */
    private final String _workflowInstancesWithAnyRoleForIDPSQLQuery;

    /**
     * Process-level writes used by storeProcessP. The activity and instance statements come in
     * update/insert pairs for the update-then-insert pattern.
     */
    private final String _createProcessIdSQLQuery;

    private final String _updateProcessSQLQuery;

    private final String _getProcessesSQLQuery;

    private final String _createProcessActivitySQLQuery;

    private final String _updateProcessActivitySQLQuery;

    private final String _createProcessActivityInstanceSQLQuery;

    private final String _updateProcessActivityInstanceSQLQuery;

    /**
     * Both look up a WFPROCESS row by its numeric ID column. One returns the WFIID and the other
     * the state.
     */
    private final String _selectProcessByIdSQLQuery;
    
    private final String _selectProcessStateByIdSQLQuery;

	/**
	 * Image statements for WFIMAGE, keyed by workflow id and version.
	 */
	private final String _createImageSQLQuery;

	private final String _updateImageSQLQuery;

	private final String _getImageSQLQuery;

    /**
     * Coordinate statements for WFACTIVITYCOORD, keyed by workflow id, version and activity id.
     */
    private final String _createActivityCoordSQLQuery;

    private final String _updateActivityCoordSQLQuery;

    private final String _getActivityCoordSQLQuery;

    /**
     * Process-loading selects. The 'All' variants read every row for the bulk load, and the others
     * are restricted to one workflow, version and process.
     */
    private final String _selectProcessActivityInstancesSQLQuery;

    private final String _selectAllProcessActivitiesSQLQuery;

    private final String _selectProcessActivitiesSQLQuery;

    private final String _selectAllProcessActivityInstancesSQLQuery;

    /**
     * Used only to create the identifier of a new WFPROCESS row in storeProcessP.
     */
    private final KnowledgeBase _kb;

	/**
	 * SQL dialect that quotes table and column names. It must be assigned before any
	 * create*SQLQuery builder runs.
	 */
	private final DBHelper _dbHelper;

    /**
     * Source of all connections. Loads borrow read connections and stores borrow write
     * connections, and each is released in a finally block.
     */
    private final ConnectionPool connectionPool;

    /**
     * IO_TYPE values stored with each parameter row. readParameter drops any row whose IO_TYPE is
     * neither 0 nor 1.
     */
    private static final int INPUT = 0;

    private static final int OUTPUT = 1;

	/**
	 * Creates a new {@link JDBCPersistencyManager}.
	 */
	public JDBCPersistencyManager() {
		// The knowledge base is fetched first; only storeProcessP uses it, to mint ids for new
		// process rows.
		_kb = PersistencyLayer.getKnowledgeBase();

        // The pool name is taken from this class's configuration entry 'connectionPool', with
        // 'default' when the entry is absent.
        Configuration.IterableConfiguration theProperties = Configuration.getConfiguration(JDBCPersistencyManager.class);
        String poolName = theProperties.getValue("connectionPool", "default");
        connectionPool = ConnectionPoolRegistry.getConnectionPool(poolName);
		// _dbHelper must be assigned before the query builders below, since every one of them
		// reads it. Moving this line after them would make the first builder throw a
		// NullPointerException.
		_dbHelper = getSQLDialect();

		// Each SQL string is built exactly once here with the dialect's quoting and kept in a
		// final field, so that request methods only prepare statements and bind values.
		_deleteProcessSQLQuery = createDeleteProcessSQLQuery();
		_deleteProcessActivitiesSQLQuery = createDeleteProcessActivitiesSQLQuery();
		_deleteProcessActivityInstancesSQLQuery = createDeleteProcessActivityInstancesSQLQuery();
        _createWorkflowSQLQuery = createCreateWorkflowSQLQuery();
        _updateWorkflowSQLQuery = createUpdateWorkflowSQLQuery();
        _createActivitySQLQuery = createCreateActivitySQLQuery();
        _createActorSQLQuery = createCreateActorSQLQuery();
        _createActivityParameterSQLQuery = createCreateActivityParameterSQLQuery();
        _createActivityPerformerSQLQuery = createCreateActivityPerformerSQLQuery();
        _getWorkflowsSQLQuery = createGetWorkflowsSQLQuery();
        _getActivitiesSQLQuery = createGetActivitiesSQLQuery();
        _getActorsSQLQuery = createGetActorsSQLQuery();
        _getActivityParametersSQLQuery = createGetActivityParametersSQLQuery();
        _getActivityPerfomersSQLQuery = createGetActivityPerformersSQLQuery();
        _workflowInstancesWithAnyRoleForIDPSQLQuery = createWorkflowInstancesWithAnyRoleForIDPSQLQuery();
        _createProcessIdSQLQuery = createCreateProcessIdSQLQuery();
        _updateProcessSQLQuery = createUpdateProcessSQLQuery();
        _getProcessesSQLQuery = createGetProcessesSQLQuery();
        _createProcessActivitySQLQuery = createCreateProcessActivitySQLQuery();
        _updateProcessActivitySQLQuery = createUpdateProcessActivitySQLQuery();
        _createProcessActivityInstanceSQLQuery = createCreateProcessActivityInstanceSQLQuery();
        _updateProcessActivityInstanceSQLQuery = createUpdateProcessActivityInstanceSQLQuery();
        _selectProcessByIdSQLQuery = createSelectProcessByIdSQLQuery();
        _selectProcessStateByIdSQLQuery = createSelectProcessStateByIdSQLQuery();
        _createImageSQLQuery = createCreateImageSQLQuery();
        _updateImageSQLQuery = createUpdateImageSQLQuery();
        _getImageSQLQuery = createGetImageSQLQuery();
        _createActivityCoordSQLQuery = createCreateActivityCoordSQLQuery();
        _updateActivityCoordSQLQuery = createUpdateActivityCoordSQLQuery();
        _getActivityCoordSQLQuery = createGetActivityCoordSQLQuery();
        _selectProcessActivityInstancesSQLQuery = createSelectProcessActivityInstancesSQLQuery();
        _selectAllProcessActivitiesSQLQuery = createSelectAllProcessActivitiesSQLQuery();
        _selectProcessActivitiesSQLQuery = createSelectProcessActivitiesSQLQuery();
        _selectAllProcessActivityInstancesSQLQuery = createSelectAllProcessActivityInstancesSQLQuery();
	}

	/**
	 * Builds a DELETE on WFPROCESSACTIVITYINSTANCE with a single parameter, the process id matched
	 * against PROCESSID.
	 */
	private String createDeleteProcessActivityInstancesSQLQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(_dbHelper.tableRef("WFPROCESSACTIVITYINSTANCE"));
		sb.append(" WHERE ");
		sb.append(_dbHelper.columnRef("PROCESSID"));
		sb.append("=?");
		return sb.toString();
	}

	/**
	 * Builds a DELETE on WFPROCESSACTIVITY with a single PROCESSID parameter.
	 */
	private String createDeleteProcessActivitiesSQLQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(_dbHelper.tableRef("WFPROCESSACTIVITY"));
		sb.append(" WHERE ");
		sb.append(_dbHelper.columnRef("PROCESSID"));
		sb.append("=?");
		return sb.toString();
	}

	/**
	 * Builds a DELETE on WFPROCESS. Unlike the two above, it matches the WFIID column.
	 */
	private String createDeleteProcessSQLQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(_dbHelper.tableRef("WFPROCESS"));
		sb.append(" WHERE ");
		sb.append(_dbHelper.columnRef("WFIID"));
		sb.append("=?");
		return sb.toString();
	}

	/**
	 * Asks the pool for its dialect. A SQLException is wrapped in an unchecked TopLogicException,
	 * so construction fails at once instead of leaving _dbHelper unset.
	 */
	private DBHelper getSQLDialect() {
		try {
			return connectionPool.getSQLDialect();
		} catch (SQLException ex) {
			throw new TopLogicException(ResKey.text(""), ex);
		}
	}

    /* 
     * (non-Javadoc)
     * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#storeWorkflowP(com.cyrarix.extensions.ewe.model.EWEWorkflow)
     */
    @Override
	public void storeWorkflowP(EWEWorkflow aWorkflow) {
        // A single write connection covers the whole workflow. All rows are committed together at
        // the end, or the commit is skipped when a SQLException escapes. The connection goes back
        // to the pool in every case.
        PooledConnection writeConnection = connectionPool.borrowWriteConnection();
        try {
            // workflow
            PreparedStatement theStatement_workflow = writeConnection.prepareStatement(_updateWorkflowSQLQuery);
            try {
                // The state, id and version are bound for the state-only update. If a row for this
                // id and version already exists, only its state is refreshed and committed;
                // actors, activities and parameters of a stored definition are never rewritten
                // here.
                theStatement_workflow.setInt(1, aWorkflow.getState());
                theStatement_workflow.setString(2, aWorkflow.getId());
                theStatement_workflow.setString(3, aWorkflow.getVersion());
                if (theStatement_workflow.executeUpdate() != 0) {
                    // workflow already exists
                    writeConnection.commit();
                    return;
                }
                
                // This point is reached only for an id and version not yet in WFWORKFLOW. All five
                // inserts are prepared up front and closed together in the inner finally block.
                PreparedStatement theStatement_workflow_c = writeConnection.prepareStatement(_createWorkflowSQLQuery);
                PreparedStatement theStatement_activity = writeConnection.prepareStatement(_createActivitySQLQuery);
                PreparedStatement theStatement_actor = writeConnection.prepareStatement(_createActorSQLQuery);
                PreparedStatement theStatement_activity_parameter = writeConnection
                        .prepareStatement(_createActivityParameterSQLQuery);
                PreparedStatement theStatement_activity_performer = writeConnection
                        .prepareStatement(_createActivityPerformerSQLQuery);
                try {
                    // workflow
                    theStatement_workflow_c.setString(1, aWorkflow.getId());
                    theStatement_workflow_c.setString(2, aWorkflow.getVersion());
                    theStatement_workflow_c.setString(3, aWorkflow.getId());
                    theStatement_workflow_c.setString(4, aWorkflow.getId());
                    theStatement_workflow_c.setBytes(5, aWorkflow.getRules());
                    theStatement_workflow_c.setInt(6, aWorkflow.getState());
                    theStatement_workflow_c.setLong(7, aWorkflow.getUpdateTimeOut());
                    theStatement_workflow_c.executeUpdate();

                    // actors
                    for (Iterator<Actor> theIt = aWorkflow.getActors().values().iterator(); theIt.hasNext();) {
                        Actor theActor = theIt.next();
                        theStatement_actor.setString(1, aWorkflow.getId());
                        theStatement_actor.setString(2, aWorkflow.getVersion());
                        theStatement_actor.setString(3, theActor.getId());
                        theStatement_actor.setString(4, theActor.getId());
                        theStatement_actor.setString(5, theActor.getId());
                        theStatement_actor.setInt(6, theActor.getType());
                        theStatement_actor.executeUpdate();
                        theStatement_actor.clearParameters();
                    }

                    // activities
                    for (Iterator<Activity> activityIt = aWorkflow.getActivities().values().iterator(); activityIt.hasNext();) {
                        Activity theActivity = activityIt.next();
                        theStatement_activity.setString(1, aWorkflow.getId());
                        theStatement_activity.setString(2, aWorkflow.getVersion());
                        theStatement_activity.setString(3, theActivity.getId());
                        theStatement_activity.setString(4, theActivity.getId());
                        theStatement_activity.setString(5, theActivity.getId());

                        theStatement_activity.setInt(7, theActivity.getMode());
                        
                        // Dependency ids are joined with commas. A set holding 'a' and 'b' is
                        // stored as 'a,b' in the order the collection yields them, and
                        // readActivities splits the string on commas again.
                        theStatement_activity.setString(8, StringServices.toString(theActivity.getDependency(), ","));
                        // A missing actor is bound as SQL NULL of type VARCHAR, so parameter 6 is
                        // always set before the insert runs.
                        String theActorRef = theActivity.getActorId();
                        if (theActorRef != null) {
                            theStatement_activity.setString(6, theActorRef);
                        }
                        else {
                            theStatement_activity.setNull(6, Types.VARCHAR);
                        }

                        theStatement_activity.executeUpdate();
                        theStatement_activity.clearParameters();

                        // activities input
                        for (Iterator<ActivityParameter> activityInputIt = theActivity.getInput().iterator(); activityInputIt.hasNext();) {
                            ActivityParameter theActivityParameter = activityInputIt.next();
                            storeActivityParameter(aWorkflow, theStatement_activity_parameter, theActivity, null, theActivityParameter, INPUT);
                        }

                        // activities output
                        for (Iterator<ActivityParameter> activityOutputIt = theActivity.getOutput().iterator(); activityOutputIt.hasNext();) {
                            ActivityParameter theActivityParameter = activityOutputIt.next();
                            storeActivityParameter(aWorkflow, theStatement_activity_parameter, theActivity, null, theActivityParameter, OUTPUT);
                        }

                        // activity performers
                        for (Iterator<ActivityPerformer> performerIt = theActivity.getPerformers().iterator(); performerIt.hasNext();) {
                            ActivityPerformer theActivityPerformer = performerIt.next();
                            if (theActivityPerformer == null) {
                                // performers array may have holes
                                continue;
                            }
                            // Each performer row carries its type, id, executing actor, timeout
                            // and index. The index is stored in PERFORMERCOUNT and links the
                            // performer's own parameter rows, which are written right after this
                            // one.
                            theStatement_activity_performer.setString(1, aWorkflow.getId());
                            theStatement_activity_performer.setString(2, aWorkflow.getVersion());
                            theStatement_activity_performer.setString(3, theActivity.getId());
                            theStatement_activity_performer.setInt(4, theActivityPerformer.getType());
                            theStatement_activity_performer.setString(5, theActivityPerformer.getId());
                            theStatement_activity_performer.setString(6, theActivityPerformer.getExecutingActor());
                            theStatement_activity_performer.setLong(7, theActivityPerformer.getTimeout());
                            theStatement_activity_performer.setInt(8, theActivityPerformer.getIndex());
                            theStatement_activity_performer.executeUpdate();
                            theStatement_activity_performer.clearParameters();

                            // activity performer input
                            for (Iterator<ActivityParameter> performerInputIt = theActivityPerformer.getInput().iterator(); performerInputIt
                                    .hasNext();) {
                                ActivityParameter theActivityParameter = performerInputIt.next();
                                storeActivityParameter(aWorkflow, theStatement_activity_parameter, theActivity,
                                                        theActivityPerformer, theActivityParameter, INPUT);
                            }

                            // activity performer output
                            for (Iterator<ActivityParameter> performerOutputIt = theActivityPerformer.getOutput().iterator(); performerOutputIt
                                    .hasNext();) {
                                ActivityParameter theActivityParameter = performerOutputIt.next();
                                storeActivityParameter(aWorkflow, theStatement_activity_parameter, theActivity,
                                                theActivityPerformer, theActivityParameter, OUTPUT);
                            }
                        }
                    }
                }
                finally {
                    // These statements are closed even when an insert fails, before the outer
                    // finally closes the update statement.
                    SQLH.close(theStatement_activity);
                    SQLH.close(theStatement_activity_parameter);
                    SQLH.close(theStatement_activity_performer);
                    SQLH.close(theStatement_actor);
                    SQLH.close(theStatement_workflow_c);
                }
            }
            finally {
                SQLH.close(theStatement_workflow);
            }
            // The commit is reached only after every insert has succeeded and all statements are
            // closed.
            writeConnection.commit();
        }
        catch (SQLException e) {
            Logger.error("Unable to storeWorkflowP", e, this);
            throw new RuntimeException("exception occured, transaction rolled back.", e);
        }
        finally  {
            connectionPool.releaseWriteConnection(writeConnection);
        }        
    }

    /**
     * Binds one WFACTIVITYPARAMETER insert on the shared statement, executes it and clears the
     * parameters for the next call. aType is INPUT or OUTPUT. For example, an output parameter of
     * the performer with index 2 is stored with IO_TYPE 1, its content type in PARAMETERTYPE, and
     * PERFORMERCOUNT 2. A null performer gives PERFORMERCOUNT -1.
     */
    private void storeActivityParameter(EWEWorkflow aWorkflow, PreparedStatement aStatement_activity_parameter,
            Activity aActivity, ActivityPerformer aPerformer,
            ActivityParameter aActivityParameter, int aType) throws SQLException {
        aStatement_activity_parameter.setString(1, aWorkflow.getId());
        aStatement_activity_parameter.setString(2, aWorkflow.getVersion());
        aStatement_activity_parameter.setString(3, aActivity.getId());
        aStatement_activity_parameter.setString(4, aActivityParameter.getParameter());
        // An empty local id is stored as REPLACEMENT_FOR_EMPTY, which readParameter maps back to
        // an empty string.
        aStatement_activity_parameter.setString(5, nonEmpty(aActivityParameter.getLocalId()));
        aStatement_activity_parameter.setInt(6, aType);
        aStatement_activity_parameter.setInt(7, aActivityParameter.getContentType());
        aStatement_activity_parameter.setInt(8, aPerformer != null ? aPerformer.getIndex() : ACTIVITY_PARAMETER_INDEX);
        aStatement_activity_parameter.executeUpdate();
        aStatement_activity_parameter.clearParameters();
    }

    /**
     * Returns REPLACEMENT_FOR_EMPTY for an empty string and every other string unchanged: ''
     * becomes '-', and 'x' stays 'x'. The argument must not be null, because length() is called on
     * it.
     */
    private String nonEmpty(String s) {
        return s.length() == 0 ? REPLACEMENT_FOR_EMPTY : s;
    }

    
    /**
     * Inverse of nonEmpty, applied to LOCALID on read. '-' becomes '', and anything else,
     * including null, passes through. A local id stored as a literal '-' therefore also reads back
     * as ''.
     */
    private String nonMinus(String value) {
        if (REPLACEMENT_FOR_EMPTY.equals(value)) {
            return "";
        }
        return value;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#loadAllWorkflowsP()
     */
    @Override
	public Collection<EWEWorkflow> loadAllWorkflowsP() {
        // All five read statements are prepared once on this connection and handed to
        // readWorkFlows, which reuses them for every workflow, activity and performer instead of
        // preparing them per row.
        PooledConnection readConnection = connectionPool.borrowReadConnection();
        try {
            // workflow
            PreparedStatement theStatement_workflow = readConnection.prepareStatement(_getWorkflowsSQLQuery);
            PreparedStatement theStatement_actor = readConnection.prepareStatement(_getActorsSQLQuery);
            PreparedStatement theStatement_activity_parameter = readConnection.prepareStatement(_getActivityParametersSQLQuery);
            PreparedStatement theStatement_activity_performers = readConnection.prepareStatement(_getActivityPerfomersSQLQuery);
            PreparedStatement theStatement_activity = readConnection.prepareStatement(_getActivitiesSQLQuery);
            try {
                return readWorkFlows(theStatement_workflow, theStatement_actor, theStatement_activity, theStatement_activity_performers, theStatement_activity_parameter);
            } finally {
                SQLH.close(theStatement_activity);
                SQLH.close(theStatement_activity_parameter);
                SQLH.close(theStatement_activity_performers);
                SQLH.close(theStatement_actor);
                SQLH.close(theStatement_workflow);
            }
        } catch (Exception e) {
            Logger.error("Unable to loadAllWorkflowsP", e, this);
            throw new RuntimeException("exception occured, transaction rolled back.", e);
        } finally {
            connectionPool.releaseReadConnection(readConnection);
        }
    }

    /**
     * Runs the workflow query and, for each row, loads the workflow's actors and activities
     * through the shared statements before building the model. A workflow costs one actor query
     * and one activity query. Each activity adds one parameter query and one performer query, and
     * each performer adds one more parameter query.
     */
    private Collection<EWEWorkflow> readWorkFlows(PreparedStatement workflowStmt, PreparedStatement actorStmt, PreparedStatement activityStmt, PreparedStatement performersStmt, PreparedStatement parameterStmt) throws SQLException {
        Collection<EWEWorkflow> workflows = new ArrayList<>(0);
        ResultSet res = workflowStmt.executeQuery();
        try {
            while (res.next()) {
                String workflowId = res.getString(1);
                String workflowVersion = res.getString(2);
                // Columns 3 and 4 (NAME and DESCRIPTION) are skipped; only id, version, rules,
                // state and update timeout feed the model.
                byte[] rules = res.getBytes(5);
                int state = res.getInt(6);
                long updateTimeout = res.getLong(7);
                Map<String, Actor> actors = readActors(actorStmt, workflowId, workflowVersion);
                // The activity statement is bound here and not in readActivities, which only
                // executes it.
                activityStmt.setObject(1, workflowId);
                activityStmt.setObject(2, workflowVersion);
                Collection<Activity> activities = readActivities(activityStmt, performersStmt, parameterStmt, workflowId, workflowVersion);
                workflows.add(ModelFactory.createWorkflow(workflowId, workflowVersion, activities, actors.values(), rules, state, updateTimeout));
            }
        } finally {
            res.close();
        }
        return workflows;
    }

    /**
     * Executes the already-bound activity statement. While its result set is open, it runs the
     * separate parameter and performer statements for each row, rebinding them per activity.
     */
    private Collection<Activity> readActivities(PreparedStatement activityStmt, PreparedStatement performersStmt, PreparedStatement parameterStmt, String workflowId, String workflowVersion)
            throws SQLException {
        ResultSet result = activityStmt.executeQuery();
        Collection<Activity> activities = new ArrayList<>(0);
        try {
            while (result.next()) {
                // activity
                String theActivityId = result.getString(1);
                // Columns 2 and 3 (NAME and DESCRIPTION) are skipped. Column 4 is the actor id,
                // which may be NULL.
                String theActorId = result.getString(4);
                int theMode = result.getInt(5);
                String theDependency = result.getString(6);

                // input
                List<ActivityParameter> theInput = new ArrayList<>(0);
                // output
                List<ActivityParameter> theOutput = new ArrayList<>(0);

                // Binding PERFORMERCOUNT to -1 selects only the activity's own parameters and
                // leaves performer parameters to readPerformers.
                parameterStmt.setObject(1, workflowId);
                parameterStmt.setObject(2, workflowVersion);
                parameterStmt.setObject(3, theActivityId);
                parameterStmt.setInt(4, ACTIVITY_PARAMETER_INDEX);
                // read parameters for single activity
                readParameter(parameterStmt, theInput, theOutput);
                
                // performers
                performersStmt.setObject(1, workflowId);
                performersStmt.setObject(2, workflowVersion);
                performersStmt.setObject(3, theActivityId);
                // The parameter statement is passed along because each performer needs its own
                // parameter query with a different PERFORMERCOUNT.
                ActivityPerformer[] thePerformers = readPerformers(parameterStmt, performersStmt, workflowId,
						workflowVersion, theActivityId);
				// Arrays.asList keeps the array's null slots, so this list always has exactly
				// three entries, some of which may be null.
				List<ActivityPerformer> performers = Arrays.asList(thePerformers);

				// The stored comma string is split back into a set of dependency ids, so 'a,b'
				// becomes a set with a and b.
				Activity activity = ModelFactory.createActivity(theActivityId, theActorId, theInput, theOutput,
						performers, theMode,
						new HashSet<>(CollectionUtil.nonNull(StringServices.toList(theDependency, ','))));
                activities.add(activity);
            }
        } finally {
            result.close();
        }
        return activities;
    }

	/**
	 * Builds a three-slot array indexed by performer type, with one element per
	 * WFACTIVITYPERFORMER row of the activity. Each performer's parameters are read by reusing
	 * parameterStmt with PERFORMERCOUNT set to that row's stored count. Slots for types without a
	 * row stay null. A type outside 0 to 2 throws ArrayIndexOutOfBoundsException, and a second row
	 * of the same type replaces the first.
	 */
	private ActivityPerformer[] readPerformers(PreparedStatement parameterStmt, PreparedStatement performersStmt,
			String workflowId, String workflowVersion, String activityId) throws SQLException {
		// performers - holes in array possible
		ActivityPerformer[] performers = new ActivityPerformer[3];
		ResultSet result = performersStmt.executeQuery();
		try {
		    while (result.next()) {
		        //column performercount
		        int thePerformerCount = result.getInt(5);
		        // parameterStmt is rebound in full on every row, because readActivities and
		        // earlier rows leave other values in it.
		        parameterStmt.setObject(1, workflowId);
		        parameterStmt.setObject(2, workflowVersion);
		        parameterStmt.setObject(3, activityId);
		        parameterStmt.setInt(4, thePerformerCount);
		        
		        Collection<ActivityParameter> performerInput = new ArrayList<>(0);
		        Collection<ActivityParameter> performerOutput = new ArrayList<>(0);
		        readParameter(parameterStmt, performerInput, performerOutput);
		        // The constructor takes the index before the timeout, so the timeout is read from
		        // column 4 even though it is passed after thePerformerCount.
		        ActivityPerformer activityPerformer = new ActivityPerformer(
		                result.getString(1),  // id
		                result.getInt(2),  // type
		                result.getString(3),  // actorid
		                thePerformerCount,
		                result.getLong(4),  // timeout
		                performerInput,
		                performerOutput);
		        // The slot is chosen by PERFORMERTYPE in column 2. Because the query orders by
		        // that column, slots are filled in ascending type order.
		        performers[result.getInt(2)] = activityPerformer;
		    }
		} finally {
		    result.close();
		}
		return performers;
	}

    /**
     * Binds workflow id and version, then reads each actor's id from column 1 and type from column
     * 4, skipping NAME and DESCRIPTION. The map is keyed by actor id, so a repeated id keeps the
     * last row read.
     */
    private Map<String, Actor> readActors(PreparedStatement actorStmt, String workflowId, String workflowVersion)
            throws SQLException {
        Map<String, Actor> actors = new HashMap<>();
        actorStmt.setObject(1, workflowId);
        actorStmt.setObject(2, workflowVersion);
        ResultSet res = actorStmt.executeQuery();
        try {
            while (res.next()) {
                Actor actor = ModelFactory.createActor(res.getString(1), res.getInt(4));
                actors.put(actor.getId(), actor);
            }
        } finally {
            res.close();
        }
        return actors;
    }

    /**
     * Executes an already-bound parameter statement and sorts each row into input or output by its
     * IO_TYPE. The caller must bind all four parameters first; nothing here resets them.
     */
    private void readParameter(PreparedStatement parameterStmt, Collection<ActivityParameter> input,
			Collection<ActivityParameter> output) throws SQLException {
		ResultSet res = parameterStmt.executeQuery();
		try {
		    while (res.next()) {
		        String id = res.getString(1);
		        // Undoes the '-' substitution made by nonEmpty when the row was stored.
		        String localId = nonMinus(res.getString(2));
		        int ioType = res.getInt(3);
		        int contentType = res.getInt(4);

		        ActivityParameter activityParameter = new ActivityParameter(id, localId, contentType);
		        if (ioType == INPUT) {
		            input.add(activityParameter);
		        } else if (ioType == OUTPUT) {
		            output.add(activityParameter);
		        }
		    }
		} finally {
		    res.close();
		}
	}

    /**
     * @return An insert statement that creates a new process entry and sets the
     *         ID, WorkflowId, WorkflowVersion, WFIID and State attributes.
     */
    private String createCreateProcessIdSQLQuery() {
        // storeProcessP binds a knowledge-base id as the first parameter, then workflow id,
        // version, instance id and state.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFPROCESS"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WFIID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * @return A SQL update statement string that updates the State column of the
     *         process identified by WorkflowId, WorkflowVersion and WFIID.
     *         The first parameter is the new value of the state, the others
     *         are WorkflowId, WorkflowVersion and WFIID.
     */
    private String createUpdateProcessSQLQuery() {
        // storeProcessP tries this update before any insert; a result of zero rows means the
        // process has no row yet.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(_dbHelper.tableRef("WFPROCESS"));
        sb.append(" SET ");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WFIID"));
        sb.append("=?");
        return sb.toString();
    }

   
    /**
     * Selects every process, with columns in the order loadAllProcessesP reads them: workflow id,
     * version, WFIID, numeric ID, state.
     */
    private String createGetProcessesSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WFIID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESS"));
        return sb.toString();
    }

    /**
     * @return A parameterized insert statement that creates a new entry for a
     *         process activity
     */
    private String createCreateProcessActivitySQLQuery() {
        // Seven parameters. COUNT_ receives the process activity's count and DEPENDENCY its
        // comma-joined dependency ids.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITY"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DEPENDENCY"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * @return A parameterized update statement that updates the entry for a
     *         process activity
     */
    private String createUpdateProcessActivitySQLQuery() {
        // The first three parameters are the new count, state and dependency; the last four form
        // the key.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITY"));
        sb.append(" SET ");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("DEPENDENCY"));
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append("=?");
        return sb.toString();
    }

    /**
     * @return A parameterized insert statement that creates a new entry the
     *         process activity instance of a process activity
     */
    private String createCreateProcessActivityInstanceSQLQuery() {
        // COUNT_ here is the instance's 1-based position within its activity. The three times are
        // epoch milliseconds, and assigned and completed may be NULL.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITYINSTANCE"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMECREATED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMEASSIGNED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMECOMPLETED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("LOCKID"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * @return A parameterized update statement that updates the entry for a
     *         process activity instance
     */
    private String createUpdateProcessActivityInstanceSQLQuery() {
        // The key includes COUNT_, so each instance row is matched by its position in the
        // activity's instance list.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITYINSTANCE"));
        sb.append(" SET ");
        sb.append(_dbHelper.columnRef("TIMEASSIGNED"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMECOMPLETED"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("LOCKID"));
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append("=?");
        return sb.toString();
    }

    /**
     * @return A query string that returns the instance ID for a given process using
     *         the process ID.
     */
    private String createSelectProcessByIdSQLQuery() {
        // getInstanceIdP binds the numeric process id and reads one WFIID column.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("WFIID"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESS"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append("=?");
        return sb.toString();
    }
    
    /**
     * @return A query string that returns the state for a given process using the
     *         process ID.
     */
    private String createSelectProcessStateByIdSQLQuery() {
        // loadProcessState binds only the numeric process id to this query.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESS"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append("=?");
        return sb.toString();
    }
    
    @Override
	public void storeProcessP(Connection writeConnection, WorkflowProcess aProcess) {
		// Works on the caller's connection and neither commits nor releases it, so all process,
		// agenda and instance rows belong to the caller's transaction. A SQLException is logged
		// and rethrown unchecked.
		try {
			PreparedStatement theStatement_process_u = writeConnection.prepareStatement(_updateProcessSQLQuery);
			PreparedStatement theStatement_processactivity_c = writeConnection.prepareStatement(_createProcessActivitySQLQuery);
			PreparedStatement theStatement_processactivity_u = writeConnection.prepareStatement(_updateProcessActivitySQLQuery);
			PreparedStatement theStatement_processactivity_instance_c = writeConnection.prepareStatement(_createProcessActivityInstanceSQLQuery);
			PreparedStatement theStatement_processactivity_instance_u = writeConnection.prepareStatement(_updateProcessActivityInstanceSQLQuery);
			try {
			    // process
			    theStatement_process_u.setInt(1, aProcess.getState());
			    theStatement_process_u.setString(2, aProcess.getModel().getId());
			    theStatement_process_u.setString(3, aProcess.getModel().getVersion());
			    IdentifierUtil.setId(theStatement_process_u, 4, aProcess.getInstanceId());
			    if (theStatement_process_u.executeUpdate() == 0) {
			        // Although RETURN_GENERATED_KEYS is requested, the id comes from the knowledge
			        // base: a new TLID is bound as ID, and after the insert its long value is set
			        // on the process via initId. The cast requires createID to return a LongID;
			        // any other type throws ClassCastException.
			        PreparedStatement theStatement_process_c = writeConnection.prepareStatement(_createProcessIdSQLQuery, Statement.RETURN_GENERATED_KEYS);
			        try {
                        int idx = 1;
                        TLID id = _kb.createID();
                        IdentifierUtil.setId(theStatement_process_c, idx++, id);
			            theStatement_process_c.setString(idx++, aProcess.getModel().getId());
			            theStatement_process_c.setString(idx++, aProcess.getModel().getVersion());
			            IdentifierUtil.setId(theStatement_process_c, idx++, aProcess.getInstanceId());
			            theStatement_process_c.setInt(idx++, aProcess.getState());
			            theStatement_process_c.executeUpdate();
						long idValue = ((LongID) id).longValue();
						aProcess.initId(idValue);
			        } finally {
			            SQLH.close(theStatement_process_c);
			        }
			    }
				
				// agenda
				for ( Iterator<WorkflowProcessActivity> theIt = aProcess.getAgenda().iterator(); theIt.hasNext();) {
					WorkflowProcessActivity theProcessActivity = theIt.next();
					theStatement_processactivity_u.setInt(1, theProcessActivity.getCount());
					theStatement_processactivity_u.setInt(2, theProcessActivity.getState());
					theStatement_processactivity_u.setString(3, StringServices.toString(theProcessActivity.getDependency(), ","));
					theStatement_processactivity_u.setString(4, aProcess.getModel().getId());
					theStatement_processactivity_u.setString(5, aProcess.getModel().getVersion());
					theStatement_processactivity_u.setString(6, theProcessActivity.getModel().getId());
					IdentifierUtil.setId(theStatement_processactivity_u, 7, aProcess.getInstanceId());
					if (theStatement_processactivity_u.executeUpdate() == 0) {
						theStatement_processactivity_c.setString(1, aProcess.getModel().getId());
						theStatement_processactivity_c.setString(2, aProcess.getModel().getVersion());
						theStatement_processactivity_c.setString(3, theProcessActivity.getModel().getId());
						IdentifierUtil.setId(theStatement_processactivity_c, 4, aProcess.getInstanceId());
						theStatement_processactivity_c.setInt(5, theProcessActivity.getCount());
						theStatement_processactivity_c.setInt(6, theProcessActivity.getState());
						theStatement_processactivity_c.setString(7, StringServices.toString(theProcessActivity.getDependency(), ","));
						theStatement_processactivity_c.executeUpdate();
					}
					theStatement_processactivity_u.clearParameters();
					theStatement_processactivity_c.clearParameters();

					// process activity instances
					List<WorkflowProcessActivityInstance> theProcessActivityInstances = theProcessActivity.getInstances();
					for (int i=0; i<theProcessActivityInstances.size(); i++) {
						WorkflowProcessActivityInstance theProcessActivityInstance = theProcessActivityInstances.get(i);
						// Unset assigned and completed times are bound as BIGINT NULL; set ones as
						// epoch milliseconds from Date.getTime.
						if (theProcessActivityInstance.getTimeAssigned() != null) {
							theStatement_processactivity_instance_u.setLong(1, theProcessActivityInstance.getTimeAssigned().getTime());
						} else {
							theStatement_processactivity_instance_u.setNull(1, Types.BIGINT);
						}
						if (theProcessActivityInstance.getTimeCompleted() != null) {
							theStatement_processactivity_instance_u.setLong(2, theProcessActivityInstance.getTimeCompleted().getTime());
						} else {
							theStatement_processactivity_instance_u.setNull(2, Types.BIGINT);
						}
						theStatement_processactivity_instance_u.setString(3, theProcessActivityInstance.getLockId());
						theStatement_processactivity_instance_u.setString(4, aProcess.getModel().getId());
						theStatement_processactivity_instance_u.setString(5, aProcess.getModel().getVersion());
						theStatement_processactivity_instance_u.setString(6, theProcessActivity.getModel().getId());
						IdentifierUtil.setId(theStatement_processactivity_instance_u, 7, aProcess.getInstanceId());
						theStatement_processactivity_instance_u.setInt(8, i + 1);
						// The insert runs only when no instance row exists at this position. The
						// creation time must be set, because getTime is called on it without a
						// null check.
						if (theStatement_processactivity_instance_u.executeUpdate()==0) {
							theStatement_processactivity_instance_c.setString(1, aProcess.getModel().getId());
							theStatement_processactivity_instance_c.setString(2, aProcess.getModel().getVersion());
							theStatement_processactivity_instance_c.setString(3, theProcessActivity.getModel().getId());
							IdentifierUtil.setId(theStatement_processactivity_instance_c, 4, aProcess.getInstanceId());
							theStatement_processactivity_instance_c.setInt(5, i + 1);
							theStatement_processactivity_instance_c.setLong(6, theProcessActivityInstance.getTimeCreated().getTime());
							if (theProcessActivityInstance.getTimeAssigned() != null) {
								theStatement_processactivity_instance_c.setLong(7, theProcessActivityInstance.getTimeAssigned().getTime());
							} else {
								theStatement_processactivity_instance_c.setNull(7, Types.BIGINT);
							}
							if (theProcessActivityInstance.getTimeCompleted() != null) {
								theStatement_processactivity_instance_c.setLong(8, theProcessActivityInstance.getTimeCompleted().getTime());
							} else {
								theStatement_processactivity_instance_c.setNull(8, Types.BIGINT);
							}
							theStatement_processactivity_instance_c.setString(9, theProcessActivityInstance.getLockId());
							theStatement_processactivity_instance_c.executeUpdate();
						}
						theStatement_processactivity_instance_u.clearParameters();
						theStatement_processactivity_instance_c.clearParameters();
					}
				}
			} finally {
				SQLH.close(theStatement_process_u);
				SQLH.close(theStatement_processactivity_c);
				SQLH.close(theStatement_processactivity_u);
				SQLH.close(theStatement_processactivity_instance_c);
				SQLH.close(theStatement_processactivity_instance_u);
			}
		} catch (SQLException e) {
			Logger.error("Unable to storeProcessP", e, this);
			throw new RuntimeException("exception occured, transaction rolled back.", e);
		}
	}

	@Override
	public Collection<WorkflowProcess> loadAllProcessesP(WorkflowCache aWFC) {
        // Two bulk queries first load every process activity and every instance row in the
        // database into keyed maps. Each WFPROCESS row is then turned into a model and filled from
        // those maps, so the load takes three queries no matter how many processes exist.
        PooledConnection theReadConn = connectionPool.borrowReadConnection();
		try {
            long start1 = System.currentTimeMillis();
		    Map<String, Map<Integer, WorkflowProcessActivityInstance>> theInstances = loadAllProcessActivityInstances(theReadConn);
            Logger.info("Time for loading all ProcessActivityInstances: " + (System.currentTimeMillis() - start1) + " ms", this);

            long start2 = System.currentTimeMillis();
		    Map<String, List<WorkflowProcessActivityDummy>> theActivities = loadAllProcessActivites(theReadConn);
            Logger.info("Time for loading all ProcessActivites: " + (System.currentTimeMillis() - start2) + " ms", this);

            long start3 = System.currentTimeMillis();
			PreparedStatement theProcessStatement = theReadConn.prepareStatement(_getProcessesSQLQuery);

			try {
                WorkflowProcessEngineFactory theFactory = WorkflowProcessEngineFactory.getInstance();
                int theCount = 0;
				ResultSet theResult = theProcessStatement.executeQuery();
				Collection<WorkflowProcess> theProcesses = new ArrayList<>(0);
                WorkflowContext theWFContext = aWFC.getWorkflowContext();
				// Columns are read by a running index in the query's order: workflow id, version,
				// WFIID, numeric ID and state.
				while (theResult.next()) {
				    theCount++;
					int idx = 1;
					String theWFID = theResult.getString(idx++);
					String theWFVersion = theResult.getString(idx++);
					TLID theProcessWfIId = IdentifierUtil.getId(theResult, idx++);
					long theProcessId = theResult.getLong(idx++);
					int theProcessState = theResult.getInt(idx++);

					// The workflow definition comes from the cache's context by id and version,
					// and the object context comes from the workflow instance of the WFIID.
					EWEWorkflow theWorkflow = theWFContext.getWorkflow(theWFID, theWFVersion);
					ObjectContext theObjectContext = theFactory.getContext(WorkflowInstance.getWorkflowInstance(theProcessWfIId));
					WorkflowProcess theProcess = ModelFactory.createProcess(theProcessWfIId, theProcessId, theProcessState, theWorkflow, null, theObjectContext);
					theProcesses.add(theProcess);
                    // updateProcess throws IllegalStateException when no activity rows exist for
                    // this process's key. The catch below turns that into a RuntimeException,
                    // which aborts the whole load.
                    updateProcess(theWFID, theWFVersion, theProcessWfIId, theWorkflow, theProcess, theInstances, theActivities);
				}
				// The result set is closed only on the normal path; the statement is closed in the
				// finally block in every case.
				theResult.close();
                Logger.info("Time for loading " + theCount + " processes: " + DebugHelper.getTime(System.currentTimeMillis() - start3), this);
				return theProcesses;		 
			} finally {
				SQLH.close(theProcessStatement);
			}            
		} catch (Exception e) {
			Logger.error("Unable to loadAllProcessesP", e, this);
			throw new RuntimeException("exception occured, transaction rolled back.", e);
		}
		finally
		{
            connectionPool.releaseReadConnection(theReadConn);
		}		
	}

	
	@Override
	public WorkflowProcess loadNewProcess(EWEWorkflow aWorkflow, TLID anInstanceID) {
	    // Looks up one process row by workflow id, version and instance id, and builds a process
	    // model without activities. Returns null both when no row matches and when any exception
	    // occurs, which is only logged.
	    PooledConnection theReadConn = connectionPool.borrowReadConnection();
        PreparedStatement theStatement = null;
        try {
            // The query text is a literal here, so its table and column names do not pass through
            // the dialect's quoting the way the prebuilt queries do.
            theStatement = theReadConn.prepareStatement("SELECT WFIID,ID,STATE FROM WFPROCESS WHERE WORKFLOWID=? AND WORKFLOWVERSION=? AND WFIID=?");
            theStatement.setString(1, aWorkflow.getId());
            theStatement.setString(2, aWorkflow.getVersion());
            IdentifierUtil.setId(theStatement, 3, anInstanceID);
            ResultSet theResult = theStatement.executeQuery();
            if (!theResult.next()) {
                return null;
            }
            TLID theProcessWfIId = IdentifierUtil.getId(theResult, 1);
            long theProcessId = theResult.getLong(2);
            int theProcessState = theResult.getInt(3);

            ObjectContext theObjectContext = WorkflowProcessEngineFactory.getInstance().getContext(WorkflowInstance.getWorkflowInstance(theProcessWfIId));

            return ModelFactory.createProcess(theProcessWfIId, theProcessId, theProcessState, aWorkflow,
                    null, theObjectContext);
        }
        catch (Exception ex) {
            Logger.error("Unable to update process cache", ex, this);
        }
        finally {
            SQLH.close(theStatement);
            connectionPool.releaseReadConnection(theReadConn);
        }
        return null;
	}

    /*
     * (non-Javadoc)
     * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#updateProcessCache(com.cyrarix.extensions.ewe.model.EWEWorkflow, com.cyrarix.extensions.ewe.model.WorkflowProcess)
     */
    @Override
	public void updateProcessCache(EWEWorkflow aWorkflow, WorkflowProcess aProcess) {
        if (aProcess == null) {
            // Process is unknown at this location
            return;
        }
        // Reloads this process's activity rows, instance rows and state, then re-attaches the
        // activities through updateProcess. Any exception is logged and swallowed, so a failure
        // after setState leaves the state updated but the activities unchanged.
        PooledConnection theReadConn = connectionPool.borrowReadConnection();
        try {
            String theWFID = aWorkflow.getId();
            String theWFVersion = aWorkflow.getVersion();
            TLID theProcessID = aProcess.getInstanceId();
            Map<String, Map<Integer, WorkflowProcessActivityInstance>> theInstances = loadProcessActivityInstances(theReadConn, theWFID, theWFVersion, theProcessID);
            Map<String, List<WorkflowProcessActivityDummy>> theActivities = loadProcessActivites(theReadConn, theWFID, theWFVersion, theProcessID);
            // The state is looked up by the numeric process id from getId, whereas the activity
            // and instance loads use the instance id.
            aProcess.setState(loadProcessState(theReadConn, theWFID, theWFVersion, aProcess.getId()));
            updateProcess(theWFID, theWFVersion, theProcessID, aWorkflow, aProcess, theInstances, theActivities);
        }
        catch (Exception ex) {
            Logger.error("Unable to update process cache", ex, this);
        }
        finally {
            connectionPool.releaseReadConnection(theReadConn);
        }
    }

    /**
     * Loads the state of the process with the given process ID.
     */
    protected Integer loadProcessState(PooledConnection aReadConn, String aWFID, String aWFVersion, long aProcessID) throws SQLException {
        // Prepared with prepareCall, although the text is a plain SELECT. Only the numeric id is
        // bound, and a missing row throws RuntimeException instead of returning null.
        CallableStatement theStatement;
        theStatement = aReadConn.prepareCall(_selectProcessStateByIdSQLQuery);
        try {
            theStatement.setLong(1, aProcessID);
            ResultSet theResultSet = theStatement.executeQuery();
            if (theResultSet.next()) {
                return theResultSet.getInt(1);
            }
            else {    
                throw new RuntimeException("No state information for process '" + aProcessID + "'!");
            }
        }
        finally {
            SQLH.close(theStatement);
        }
    }

    /**
     * Adds the pre-loaded activities of the given process, together with their
     * instances, to the process.
     */
    protected void updateProcess(String aWFID, String aWFVersion, TLID aProcessID, EWEWorkflow aWorkflow, WorkflowProcess aProcess,
            Map<String, Map<Integer, WorkflowProcessActivityInstance>> someInstances,
            Map<String, List<WorkflowProcessActivityDummy>> someActivities) {
        // The activity-list key is workflow id, version and the process id's storage value joined
        // by '|'. A missing key throws IllegalStateException, so a process must have at least one
        // pre-loaded activity row.
        String theKey = aWFID + KEY_SEPARATOR + aWFVersion + KEY_SEPARATOR + aProcessID.toStorageValue();
        Map<String, Activity> theActivities = aWorkflow.getActivities();
        if (someActivities.containsKey(theKey)) {
            for (WorkflowProcessActivityDummy theDummy : someActivities.get(theKey)) {
                String theActivityId = theDummy.getActivityId();
                // The instance-map key adds the activity id and uses the external form of the
                // process id. It must equal the keys that loadAllProcessActivityInstances and
                // loadProcessActivityInstances build, or the activity gets an empty instance list.
                String theFirstKey = aWFID + KEY_SEPARATOR + aWFVersion + KEY_SEPARATOR + theActivityId + KEY_SEPARATOR
						+ IdentifierUtil.toExternalForm(aProcessID);
                // Map.get yields null for an activity id not present in the workflow definition,
                // and that null is passed on to the factory unchanged.
                Activity theActivity = theActivities.get(theActivityId);
                List<WorkflowProcessActivityInstance> theProcessActivityInstances = new ArrayList<>(0);
                Map<Integer, WorkflowProcessActivityInstance> theInstanceMap = someInstances.get(theFirstKey);
                if (theInstanceMap != null) {
                    // Instances are ordered by ascending COUNT_. For example, keys {3, 1, 2} give
                    // the list order 1, 2, 3, which restores the positions storeProcessP wrote.
                    List<Integer> theKeys = new ArrayList<>(theInstanceMap.keySet());
                    Collections.sort(theKeys);
                    for (Integer theInstanceKey : theKeys) {
                        theProcessActivityInstances.add(theInstanceMap.get(theInstanceKey));
                    }
                }
                WorkflowProcessActivity theWPA = ModelFactory.createProcessActivity(theActivity, theDummy.getCount(), theDummy.getState(),
						new HashSet<>(CollectionUtil.nonNull(StringServices.toList(theDummy.getDependency(), ','))),
						theProcessActivityInstances, aProcess);
                aProcess.addActivity(theWPA, false);
            }
        }
        else {
            throw new IllegalStateException("Activity with key " + theKey + " is not pre-loaded");
        }
    }

    /**
     * The column order fixes how loadAllProcessActivityInstances reads: the three times and the
     * lock id, then the four key parts and COUNT_.
     */
    private String createSelectAllProcessActivityInstancesSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("TIMECREATED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMEASSIGNED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMECOMPLETED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("LOCKID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITYINSTANCE"));
        return sb.toString();
    }

    /**
     * Builds a two-level map: the outer key is 'workflowId|version|activityId|processId' built
     * from the row's own columns, and the inner key is COUNT_. A second row with the same outer
     * key and count replaces the first.
     */
    private Map<String, Map<Integer, WorkflowProcessActivityInstance>> loadAllProcessActivityInstances(PooledConnection readConnection)
            throws SQLException {
        HashMap<String, Map<Integer, WorkflowProcessActivityInstance>> theInstancesMap = new HashMap<>();
        PreparedStatement theStatement = readConnection.prepareStatement(_selectAllProcessActivityInstancesSQLQuery);
        try {
            ResultSet theResult = theStatement.executeQuery();
            while (theResult.next()) {
                int idx = 1;
				// getLong returns 0 for SQL NULL, so an unset assigned or completed time becomes
				// new Date(0), not null.
				WorkflowProcessActivityInstance theInstance = ModelFactory.createProcessActivityInstance(
						new Date(theResult.getLong(idx++)),
						new Date(theResult.getLong(idx++)),
						new Date(theResult.getLong(idx++)),
						theResult.getString(idx++));
                // The process id is read as a plain string here, and updateProcess looks it up
                // using IdentifierUtil.toExternalForm.
                String theFirstKey = theResult.getString(idx++) + KEY_SEPARATOR + theResult.getString(idx++) + KEY_SEPARATOR
						+ theResult.getString(idx++) + KEY_SEPARATOR + theResult.getString(idx++);
                int theSecondKey = theResult.getInt(idx++);
                Map<Integer, WorkflowProcessActivityInstance> theMap = theInstancesMap.get(theFirstKey);
                if (theMap == null) {
                    theMap = new HashMap<>();
                    theInstancesMap.put(theFirstKey, theMap);
                }
                theMap.put(theSecondKey, theInstance);
            }
        }
        finally {
            // Closing the statement also closes its open result set.
            SQLH.close(theStatement);
        }
        return theInstancesMap;
    }

    /**
     * Returns only activity id and COUNT_ as key parts; the workflow id, version and process id
     * come from the caller's arguments.
     */
    private String createSelectProcessActivityInstancesSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("TIMECREATED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMEASSIGNED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMECOMPLETED"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("LOCKID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITYINSTANCE"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append("=?");
        return sb.toString();
    }
    
    /**
     * Same map shape as loadAllProcessActivityInstances, but limited to one process. The outer key
     * is assembled from the arguments plus the row's activity id.
     */
    private Map<String, Map<Integer, WorkflowProcessActivityInstance>> loadProcessActivityInstances(PooledConnection readConnection, String aWFID, String aWFVersion, TLID aProcessID)
            throws SQLException {
        HashMap<String, Map<Integer, WorkflowProcessActivityInstance>> theInstancesMap = new HashMap<>();
        PreparedStatement theStatement = readConnection.prepareStatement(_selectProcessActivityInstancesSQLQuery);
        try {
            theStatement.setString(1, aWFID);
            theStatement.setString(2, aWFVersion);
            IdentifierUtil.setId(theStatement, 3, aProcessID);
            ResultSet theResult = theStatement.executeQuery();
            while (theResult.next()) {
                int idx = 1;
				WorkflowProcessActivityInstance theInstance = ModelFactory.createProcessActivityInstance(
						new Date(theResult.getLong(idx++)),
						new Date(theResult.getLong(idx++)),
						new Date(theResult.getLong(idx++)),
						theResult.getString(idx++));
                // same key format as used for lookup in updateProcess
                String theFirstKey = aWFID + KEY_SEPARATOR + aWFVersion + KEY_SEPARATOR + theResult.getString(idx++) + KEY_SEPARATOR
						+ IdentifierUtil.toExternalForm(aProcessID);
                int theSecondKey = theResult.getInt(idx++);
                Map<Integer, WorkflowProcessActivityInstance> theMap = theInstancesMap.get(theFirstKey);
                if (theMap == null) {
                    theMap = new HashMap<>();
                    theInstancesMap.put(theFirstKey, theMap);
                }
                theMap.put(theSecondKey, theInstance);
            }
        }
        finally {
            SQLH.close(theStatement);
        }
        return theInstancesMap;
    }

    /**
     * The column order is the dummy's fields first (activity id, count, state, dependency), then
     * the three key parts.
     */
    private String createSelectAllProcessActivitiesSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DEPENDENCY"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITY"));
        return sb.toString();
    }

    /**
     * Groups every WFPROCESSACTIVITY row into lists keyed by 'workflowId|version|processId' built
     * from columns 5 to 7. Each dummy keeps the raw dependency string for updateProcess to split.
     */
    private Map<String, List<WorkflowProcessActivityDummy>> loadAllProcessActivites(PooledConnection aReadConn) throws SQLException {
        PreparedStatement theStatement = aReadConn.prepareStatement(_selectAllProcessActivitiesSQLQuery);
        HashMap<String, List<WorkflowProcessActivityDummy>> theActivitiesMap = new HashMap<>();
        try {
            ResultSet theResult = theStatement.executeQuery();
            while (theResult.next()) {
                WorkflowProcessActivityDummy theDummy = new WorkflowProcessActivityDummy(theResult.getString(1),
                        theResult.getInt(2), theResult.getInt(3), theResult.getString(4));
                String theKey = theResult.getString(5) + KEY_SEPARATOR + theResult.getString(6) + KEY_SEPARATOR
						+ theResult.getString(7);
                List<WorkflowProcessActivityDummy> theList = theActivitiesMap.get(theKey);
                if (theList == null) {
                    theList = new ArrayList<>();
                    theActivitiesMap.put(theKey, theList);
                }
                theList.add(theDummy);
            }
        }
        finally {
            SQLH.close(theStatement);
        }
        return theActivitiesMap;
    }
    
    /**
     * Returns only the dummy's fields; the key parts come from the bound parameters.
     */
    private String createSelectProcessActivitiesSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("COUNT_"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DEPENDENCY"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFPROCESSACTIVITY"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("PROCESSID"));
        sb.append("=?");
        return sb.toString();
    }
    
    /**
     * The key is built from the arguments and is the same for every row, so the returned map holds
     * at most one list. It is empty when the process has no activity rows, and updateProcess then
     * throws.
     */
    private Map<String, List<WorkflowProcessActivityDummy>> loadProcessActivites(PooledConnection aReadConn, String aWFID,
            String aWFVersion, TLID aProcessID) throws SQLException {
        HashMap<String, List<WorkflowProcessActivityDummy>> theActivitiesMap = new HashMap<>();
        PreparedStatement theStatement = aReadConn.prepareStatement(_selectProcessActivitiesSQLQuery);
        try {
            theStatement.setString(1, aWFID);
            theStatement.setString(2, aWFVersion);
            IdentifierUtil.setId(theStatement, 3, aProcessID);
            ResultSet theResult = theStatement.executeQuery();
            while (theResult.next()) {
                WorkflowProcessActivityDummy theDummy = new WorkflowProcessActivityDummy(theResult.getString(1),
						theResult.getInt(2), theResult.getInt(3), theResult.getString(4));
                // same key format as used for lookup in updateProcess
                String theKey = aWFID + KEY_SEPARATOR + aWFVersion + KEY_SEPARATOR + aProcessID.toStorageValue();
                List<WorkflowProcessActivityDummy> theList = theActivitiesMap.get(theKey);
                if (theList == null) {
                    theList = new ArrayList<>();
                    theActivitiesMap.put(theKey, theList);
                }
                theList.add(theDummy);
            }
        }
        finally {
            SQLH.close(theStatement);
        }
        return theActivitiesMap;
    }
    
	@Override
	public boolean removeProcessIntern(TLID anId) {

		// Deletes the process row, its activity rows and its instance rows in that order on one
		// write connection, binding all three to anId, then commits once. Example: 1 process row,
		// 4 activity rows and 6 instance rows give removeCount 11 and true; an id with no rows
		// gives 0 and false. On SQLException nothing is committed and the exception is rethrown
		// unchecked.
		PooledConnection writeConnection = connectionPool.borrowWriteConnection();
		try {
			PreparedStatement theStatement_process = writeConnection.prepareStatement(_deleteProcessSQLQuery);
			int removeCount;
			try {
				IdentifierUtil.setId(theStatement_process, 1, anId);
				removeCount = theStatement_process.executeUpdate();
			} finally {
				SQLH.close(theStatement_process);
			}
	
			PreparedStatement theStatement_processactivity = writeConnection.prepareStatement(_deleteProcessActivitiesSQLQuery);
			try {
				IdentifierUtil.setId(theStatement_processactivity, 1, anId);
				removeCount += theStatement_processactivity.executeUpdate();
			} finally {
				SQLH.close(theStatement_processactivity);
			}
	
			PreparedStatement theStatement_processactivity_instance = writeConnection
					.prepareStatement(_deleteProcessActivityInstancesSQLQuery);
			try {
				IdentifierUtil.setId(theStatement_processactivity_instance, 1, anId);
				removeCount += theStatement_processactivity_instance.executeUpdate();
			} finally {
				SQLH.close(theStatement_processactivity_instance);
			}
			writeConnection.commit();
			return removeCount > 0;
		} catch (SQLException sqx) {
			Logger.error("Could not fully remove EWE process: " + anId, sqx, this);
			throw new RuntimeException(sqx);
		}
		finally
		{
			connectionPool.releaseWriteConnection(writeConnection);
		}
	}

	/**
	 * XA and YA hold the first point and XB and YB the second, matching p1 and p2 of the IdCoord
	 * passed to storeActivityCoordsIntern.
	 */
	private String createCreateActivityCoordSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFACTIVITYCOORD"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("XA"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("YA"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("XB"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("YB"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * The four coordinates come first as parameters 1 to 4, and the three key parts follow as 5 to
     * 7.
     */
    private String createUpdateActivityCoordSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(_dbHelper.tableRef("WFACTIVITYCOORD"));
        sb.append(" SET ");
        sb.append(_dbHelper.columnRef("XA"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("YA"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("XB"));
        sb.append("=?");
        sb.append(",");
        sb.append(_dbHelper.columnRef("YB"));
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append("=?");
        return sb.toString();
    }

    /**
     * Reads the two points of one activity in XA, YA, XB, YB order, as getActivityCoordIntern
     * expects.
     */
    private String createGetActivityCoordSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("XA"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("YA"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("XB"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("YB"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFACTIVITYCOORD"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append("=?");
        return sb.toString();
    }
    
    /*
     * (non-Javadoc)
     * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#storeActivityCoordsIntern(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
	public void storeActivityCoordsIntern(String aWfId, String aWfVersion, Map<String, AdonisImportHelper.IdCoord> someCoords)
			throws SQLException {
        // A null map is a no-op and borrows no connection. All coordinates are committed
        // together after the loop; an SQLException skips the commit and propagates to the caller.
        if (someCoords != null) {
            PooledConnection writeConnection = connectionPool.borrowWriteConnection();
            try {
                PreparedStatement theCoordStatement_u = writeConnection.prepareStatement(_updateActivityCoordSQLQuery);
                PreparedStatement theCoordStatement_c = writeConnection.prepareStatement(_createActivityCoordSQLQuery);
                try {
                    // Each map key is an activity id, and its IdCoord supplies both points. A null
                    // IdCoord value would throw when its points are read.
                    for (Iterator<String> theIt = someCoords.keySet().iterator(); theIt.hasNext();) {
                        String theActivityId = theIt.next();
                        AdonisImportHelper.IdCoord theCoord = someCoords.get(theActivityId);
                        storeActivityCoord(theCoordStatement_u, theCoordStatement_c, aWfId, aWfVersion, theActivityId,
                                theCoord.p1.x, theCoord.p1.y, theCoord.p2.x, theCoord.p2.y);
                    }
                }
                finally {
                    SQLH.close(theCoordStatement_c);
                    SQLH.close(theCoordStatement_u);
                }
                writeConnection.commit();
            }
            finally {
                connectionPool.releaseWriteConnection(writeConnection);
            }
        }
    }    
    
    /**
     * Skips any activity id that StringServices.isEmpty reports as empty, without touching either
     * statement. Otherwise it runs update-then-insert: the update takes the coordinates as
     * parameters 1 to 4 and the key as 5 to 7, while the insert takes the key first and then the
     * coordinates. Both statements are cleared afterwards.
     */
    private void storeActivityCoord(PreparedStatement aCoordStatement_u, PreparedStatement aCoordStatement_c, String aWfId,
			String aWfVersion, String anActivityId, int aX1, int aY1, int aX2, int aY2) throws SQLException {
        
        if (StringServices.isEmpty(anActivityId)) {
            return;
        }
        
        aCoordStatement_u.setString(5, aWfId);
        aCoordStatement_u.setString(6, aWfVersion);
        aCoordStatement_u.setString(7, anActivityId);
        aCoordStatement_u.setInt(1, aX1);
        aCoordStatement_u.setInt(2, aY1);
        aCoordStatement_u.setInt(3, aX2);
        aCoordStatement_u.setInt(4, aY2);
        
        if (aCoordStatement_u.executeUpdate() == 0) {            
            aCoordStatement_c.setString(1, aWfId);
            aCoordStatement_c.setString(2, aWfVersion);
            aCoordStatement_c.setString(3, anActivityId);
            aCoordStatement_c.setInt(4, aX1);
            aCoordStatement_c.setInt(5, aY1);
            aCoordStatement_c.setInt(6, aX2);
            aCoordStatement_c.setInt(7, aY2);
            aCoordStatement_c.executeUpdate();
        }
        aCoordStatement_u.clearParameters();
        aCoordStatement_c.clearParameters();
    }

    /*
     * (non-Javadoc)
     * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#getActivityCoordIntern(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
	public AdonisImportHelper.IdCoord getActivityCoordIntern(String aWfId, String aWfVersion, String anActivityId) throws SQLException {
        // Returns null when no coordinates are stored for the activity; otherwise it builds an
        // IdCoord from XA, YA, XB, YB. A SQLException propagates to the caller.
        PooledConnection readConnection = connectionPool.borrowReadConnection();
        try {
            PreparedStatement theCoordStatement = readConnection.prepareStatement(_getActivityCoordSQLQuery);
            try {
                theCoordStatement.setObject(1, aWfId);
                theCoordStatement.setObject(2, aWfVersion);
                theCoordStatement.setObject(3, anActivityId);
                ResultSet theCoord = theCoordStatement.executeQuery();
                if (!theCoord.next()) {
                    return null;
                }
                return new AdonisImportHelper.IdCoord(anActivityId, theCoord.getInt(1), theCoord.getInt(2), theCoord.getInt(3), theCoord.getInt(4));
            }
            finally {
                SQLH.close(theCoordStatement);
            }
        } finally  {
            connectionPool.releaseReadConnection(readConnection);
        }        
    }
       
	/**
	 * Inserts a new image row for a workflow id and version, with the bytes as the third
	 * parameter.
	 */
	private String createCreateImageSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFIMAGE"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("IMAGE"));
        sb.append(")");
        sb.append(" VALUES(?,?,?)");
        return sb.toString();
    }    
	/**
	 * The image bytes are parameter 1, and workflow id and version are parameters 2 and 3.
	 */
	private String createUpdateImageSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(_dbHelper.tableRef("WFIMAGE"));
        sb.append(" SET ");
        sb.append(_dbHelper.columnRef("IMAGE"));
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        return sb.toString();
    }
	/**
	 * Reads the single IMAGE column for one workflow id and version.
	 */
	private String createGetImageSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("IMAGE"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFIMAGE"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        return sb.toString();
    }

	@Override
	public void storeImageInternP(final String aWfId, final String aWfVersion, final File aFile) throws SQLException {
		// A null file is a no-op that borrows no connection.
		if(aFile==null) return;
		try {
			// The length is read before the stream is opened and passed as an int to both
			// setBinaryStream calls.
			long theLength = aFile.length();
			FileInputStream theIS = new FileInputStream(aFile);
			
			PooledConnection writeConnection = connectionPool.borrowWriteConnection();
		    try {
				PreparedStatement theImageStatement_c = writeConnection.prepareStatement(_createImageSQLQuery);
				PreparedStatement theImageStatement_u = writeConnection.prepareStatement(_updateImageSQLQuery);
				try {
					theImageStatement_u.setString(2, aWfId);
					theImageStatement_u.setString(3, aWfVersion);
					theImageStatement_u.setBinaryStream(1, theIS, (int) theLength);
					// The update may already have consumed the stream, so it is closed and the
					// file reopened before being bound to the insert.
					if (theImageStatement_u.executeUpdate() == 0) {            
						StreamUtilities.close(theIS);
						theIS = new FileInputStream(aFile);
						theImageStatement_c.setString(1, aWfId);
						theImageStatement_c.setString(2, aWfVersion);
						theImageStatement_c.setBinaryStream(3, theIS, (int) theLength);
						theImageStatement_c.execute();
					}
				} finally {
					SQLH.close(theImageStatement_u);
					SQLH.close(theImageStatement_c);
				}
				// Committed only after the statements are closed and the update or insert has
				// succeeded.
				writeConnection.commit();
		    }
		    finally {
		        // Closes whichever stream theIS currently refers to, which is the reopened one
		        // after the insert path.
		        StreamUtilities.close(theIS);
		        connectionPool.releaseWriteConnection(writeConnection);
		    }		    
		}  catch (FileNotFoundException e) {
			// A missing file, on the first open or on the reopen, is only logged, and the method
			// returns normally; a SQLException propagates to the caller.
			Logger.error("Could not sore image for workflow. id: " + aWfId + " version: " + aWfVersion, e, this);
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#getImageStreamP(java.lang.String, java.lang.String)
	 */
	@Override
	public InputStream getImageStreamP(String aWfId, String aWfVersion)
			 throws SQLException {
		
		// Reads the whole IMAGE column into memory and wraps it in a ByteArrayInputStream, so the
		// returned stream stays usable after the statement and connection are released below.
		// Returns null both when there is no row and when the image is NULL.
		PooledConnection readConnection = connectionPool.borrowReadConnection();
	    try {
			PreparedStatement theImageStatement = readConnection.prepareStatement(_getImageSQLQuery);
			try {
				theImageStatement.setObject(1, aWfId);
				theImageStatement.setObject(2, aWfVersion);
				ResultSet theImage = theImageStatement.executeQuery();
				if (!theImage.next()) return null;
				byte[] theBytes = theImage.getBytes(1);
				return theBytes == null ? null : new ByteArrayInputStream(theBytes);
			} finally {
				SQLH.close(theImageStatement);
			}
	    } finally  {
	        connectionPool.releaseReadConnection(readConnection);
	    }        
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cyrarix.extensions.ewe.persistency.PersistencyHandler#getInstanceIdP(long)
	 */
	@Override
	public TLID getInstanceIdP(long aProcessId) throws SQLException {
		// Maps a numeric process ID to its WFIID, returning null when no process has that ID.
		PooledConnection readConnection = connectionPool.borrowReadConnection();
		try {
			PreparedStatement theStatement = readConnection
					.prepareStatement(_selectProcessByIdSQLQuery);
			try {
				theStatement.setLong(1, aProcessId);
				ResultSet theResult = theStatement.executeQuery();
				if (!theResult.next())
					return null;
				return IdentifierUtil.getId(theResult, 1);
			} finally {
				SQLH.close(theStatement);
			}
		} finally {
			connectionPool.releaseReadConnection(readConnection);
		}
	}

	@Override
	public List<TLID> getWorkflowInstancesWithAnyRoleForIDP(String aUserID) throws SQLException {        
        // Returns the identifiers of workflow instances that have at least one HAS_ROLE row for
        // the given person, each listed once because of DISTINCT. Returns an empty list when there
        // are none.
        PooledConnection readConnection = connectionPool.borrowReadConnection();
        try {
            PreparedStatement theStatement = readConnection.prepareStatement(_workflowInstancesWithAnyRoleForIDPSQLQuery);
            try {
                theStatement.setString(1, aUserID);            
                ResultSet theResult = theStatement.executeQuery();
                try {
                    List<TLID> theList = new ArrayList<>();
                    while (theResult.next()) {
                        theList.add(IdentifierUtil.getId(theResult, 1));
                    }
                    return theList;
                }
                finally {
                    // The result set is released here, before the statement is closed in the
                    // enclosing finally block.
                    SQLH.cleanup(theResult);
                }
            } finally {
                SQLH.close(theStatement);
            }
        } finally  {
            connectionPool.releaseReadConnection(readConnection);
        }
    }

    /**
     * @return A query for the
     *         {@link #getWorkflowInstancesWithAnyRoleForIDP(String)} method,
     *         parameterized with the person.
     * @see #getWorkflowInstancesWithAnyRoleForIDP(String)
     */
    private String createWorkflowInstancesWithAnyRoleForIDPSQLQuery() {
        // Builds SELECT DISTINCT WORKFLOW_INSTANCE.IDENTIFIER FROM WORKFLOW_INSTANCE, HAS_ROLE,
        // joining on HAS_ROLE.SOURCE_ID and filtering HAS_ROLE.PERSON by the single parameter.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT ");
        
        sb.append(_dbHelper.tableRef("WORKFLOW_INSTANCE"));
        sb.append(".");
        sb.append(_dbHelper.columnRef("IDENTIFIER"));
        sb.append(" FROM ");
        
        sb.append(_dbHelper.tableRef("WORKFLOW_INSTANCE"));
        sb.append(",");
        sb.append(_dbHelper.tableRef("HAS_ROLE"));
        
        sb.append(" WHERE ");
        
        sb.append(_dbHelper.tableRef("WORKFLOW_INSTANCE"));
        sb.append(".");
        sb.append(_dbHelper.columnRef("IDENTIFIER"));
        
        sb.append("=");

        sb.append(_dbHelper.tableRef("HAS_ROLE"));
        sb.append(".");
        sb.append(_dbHelper.columnRef("SOURCE_ID"));
        sb.append(" AND ");
        
        
        sb.append(_dbHelper.tableRef("HAS_ROLE"));
        sb.append(".");
        sb.append(_dbHelper.columnRef("PERSON"));
        sb.append("=?");

        return sb.toString();
    }

    /**
     * @return An insert statement for the {@link #storeWorkflowP(EWEWorkflow)}
     *         method that creates a new workflow entry and sets the ID,
     *         Version, Name, Description, Rules, State, TimeOut attributes.
     */
    private String createCreateWorkflowSQLQuery() {
        // storeWorkflowP binds the workflow id to ID, NAME and DESCRIPTION, so parameters 1, 3 and
        // 4 carry the same value.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFWORKFLOW"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("VERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("NAME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DESCRIPTION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("RULES"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMEUPDATE"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?)");
        
        return sb.toString();
    }

    /**
     * @return An update statement for the {@link #storeWorkflowP(EWEWorkflow)}
     *         method that sets the State of the workflow entry with the given
     *         ID and Version.
     */
    private String createUpdateWorkflowSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(_dbHelper.tableRef("WFWORKFLOW"));
        sb.append(" SET ");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("VERSION"));
        sb.append("=?");
        
        return sb.toString();
    }

    /**
     * @return An insert statement for the {@link #storeWorkflowP(EWEWorkflow)}
     *         method that creates a new activity entry and sets the WorkflowID,
     *         WorkflowVersion, ActorId, Id, Mode, Name, Description and
     *         Dependency attributes.
     */
    private String createCreateActivitySQLQuery() {
        // storeWorkflowP binds the activity id to ID, NAME and DESCRIPTION, and binds ACTORID,
        // parameter 6, as NULL when the activity has no actor.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFACTIVITY"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("NAME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DESCRIPTION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTORID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("MODE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DEPENDENCY"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?,?)");
        
        return sb.toString();
    }

    /**
     * @return An insert statement for the {@link #storeWorkflowP(EWEWorkflow)}
     *         method that creates a new actor entry and sets the WorkflowID,
     *         WorkflowVersion, ID, Name, Description, Type attributes.
     */
    private String createCreateActorSQLQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFACTOR"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("NAME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DESCRIPTION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TYPE"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * @return An insert statement for the {@link #storeWorkflowP(EWEWorkflow)}
     *         method that creates a new activity parameter entry and sets the
     *         WorkflowID, WorkflowVersion, ActivityID, ParameterID, LocalID,
     *         IO_Type, PerformerCount and ParameterType attributes.
     */
    private String createCreateActivityParameterSQLQuery() {
        // PARAMETERTYPE, parameter 7, holds the content type, and PERFORMERCOUNT, parameter 8,
        // holds the performer index or -1.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFACTIVITYPARAMETER"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PARAMETERID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("LOCALID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("IO_TYPE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PARAMETERTYPE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PERFORMERCOUNT"));
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * @return An insert statement for the {@link #storeWorkflowP(EWEWorkflow)}
     *         method that creates a new activity performer entry and sets the
     *         WorkflowID, WorkflowVersion, ActivityID, PerformerType,
     *         PerformerID, ActorID, Time, PerformerCount. <br/>
     * <b>Note:</b> As we only have three permitted types we may not save more
     *       than three activity performer.
     */
    private String createCreateActivityPerformerSQLQuery() {
        // PERFORMERCOUNT stores the performer's index, which also keys that performer's rows in
        // WFACTIVITYPARAMETER.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(_dbHelper.tableRef("WFACTIVITYPERFORMER"));
        sb.append("(");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PERFORMERTYPE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PERFORMERID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTORID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PERFORMERCOUNT"));        
        sb.append(")");
        sb.append(" VALUES(?,?,?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * @return A query string to retrieve the basic data for all workflows
     *         (ID,Version,Name,Description,Rules,State,TimeOut).
     */
    private String createGetWorkflowsSQLQuery() {
        // readWorkFlows reads columns 1, 2, 5, 6 and 7 by position, so this column order must stay
        // as it is.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("VERSION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("NAME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DESCRIPTION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("RULES"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("STATE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIMEUPDATE"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFWORKFLOW"));
        return sb.toString();
    }

    /**
     * @return A query string to retrieve some data for all activities of a
     *         workflow (ID,Name,Description,ActorID,Mode,Dependency).
     */
    private String createGetActivitiesSQLQuery() {
        // readActivities reads columns 1, 4, 5 and 6 by position.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("NAME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DESCRIPTION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTORID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("MODE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DEPENDENCY"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFACTIVITY"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        return sb.toString();
    }

    /**
     * @return A query string to retrieve some data for all actors
     *         (ID,Name,Description,Type).
     */
    private String createGetActorsSQLQuery() {
        // readActors reads columns 1 and 4 by position, and the statement is bound with workflow
        // id and version.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("ID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("NAME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("DESCRIPTION"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TYPE"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFACTOR"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        return sb.toString();
    }

    /**
     * @return A query string to retrieve some data for all activity parameters
     *         (ParameterID,LocalID,IO_Type,ParameterType).
     */
    private String createGetActivityParametersSQLQuery() {
        // Filtering on PERFORMERCOUNT separates activity-level parameters (-1) from those of each
        // performer (its index).
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("PARAMETERID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("LOCALID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("IO_TYPE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PARAMETERTYPE"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFACTIVITYPARAMETER"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("PERFORMERCOUNT"));
        sb.append("=?");
        return sb.toString();
    }

    /**
     * @return A query string to retrieve some data for all activity performers
     *         (PerformerID,PerformerType,ActorID,Time,PerformerCount).
     */
    private String createGetActivityPerformersSQLQuery() {
        // Ordered by PERFORMERTYPE, so readPerformers fills its type-indexed array in ascending
        // type order.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(_dbHelper.columnRef("PERFORMERID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PERFORMERTYPE"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("ACTORID"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("TIME"));
        sb.append(",");
        sb.append(_dbHelper.columnRef("PERFORMERCOUNT"));
        sb.append(" FROM ");
        sb.append(_dbHelper.tableRef("WFACTIVITYPERFORMER"));
        sb.append(" WHERE ");
        sb.append(_dbHelper.columnRef("WORKFLOWID"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("WORKFLOWVERSION"));
        sb.append("=?");
        sb.append(" AND ");
        sb.append(_dbHelper.columnRef("ACTIVITYID"));
        sb.append("=?");
        sb.append(" ORDER BY ");
        sb.append(_dbHelper.columnRef("PERFORMERTYPE"));
        return sb.toString();
    }

    /**
     * This class combines the activityId, count, state and dependency of a process activity
     * as read from the database.
     */
    private class WorkflowProcessActivityDummy { 
    	private String activityId;
    	private String dependency;
    	private int count;
    	private int state;
    	public String getActivityId() {
    		return activityId;
    	}
        public int getCount() {
			return count;
		}
        public int getState() {
			return state;
		}
        public String getDependency() {
			return dependency;
		}
        
        /**
         * Holds the raw values of one WFPROCESSACTIVITY row. The dependency stays an unsplit comma
         * string until updateProcess splits it into a set.
         */
        public WorkflowProcessActivityDummy(String activityId, int count, int state, String dependency) {
            this.activityId = activityId;
            this.count = count;
            this.state = state;
            this.dependency = dependency;
        }
    }
}
