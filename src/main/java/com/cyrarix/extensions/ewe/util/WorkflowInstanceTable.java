package com.cyrarix.extensions.ewe.util;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the column keys of the worklist tables and, for each display mode, the full list of
 * selectable columns and the default subset. Every entry of an initial list also appears in the
 * matching full list, because WorklistEntryFilter drops requested standard fields that are not in
 * the full list. Arrays.asList yields fixed-size shared lists, so copy one before adding or
 * removing.
 */
public class WorkflowInstanceTable {
	/**
	 * <p>
	 * <code>WorkflowInstanceTable</code> defines all constants for columns in all display modes.
	 * </p>
	 * 
	 */
	public static final String INSTANCE_GRAPH_DIALOG_OPENER = "processGraphOpener";
	
	public static final String MODE_WORKLIST      = "worklist";
	public static final String MODE_MONITOR       = "monitor";
	public static final String MODE_WFINSTANCES   = "processes";

	/**
	 * Resource keys for this table are built by appending to this prefix, e.g.
	 * RESOURCE_KEY_VALUENOTFOUND is "ewe.worklistEntryTable.valueNotFound".
	 */
	public static final String TABLE_PREFIX = "ewe.worklistEntryTable.";

	protected final static String RESOURCE_KEY_VALUENOTFOUND = TABLE_PREFIX + "valueNotFound";
	
	/* column names */
	public static final String INSTANCENAME          = "instancename";
	public static final String INSTANCENAME_GOTO     = "instancename_goto";
	public static final String INSTANCEID            = "instanceid";
	public static final String WORKFLOWNAME          = "workflowname";
	public static final String WORKFLOWVERSION       = "workflowversion";
	public static final String TOPIC = "topic";
	public static final String TOPICICON = "topicicon";
	public static final String ACTIVEACTIVITYNAME    = "activeactivityname";
	public static final String ACTIVITYNAME          = "activityname";
	public static final String ACTIVITYNAME_GOTO     = "activityname_goto";
	public static final String LOCKID                = "lockid";
	public static final String ACTORMAPPING          = "actormapping";
	public static final String ACTOR                 = "actor";
	public static final String ACTIVITYSTATE         = "activitystate";
	/**
	 * Constant name and value differ here: PROCESSSTATE is "instancestate" and PROCESSGRAPH is
	 * "instancegraph". The value is the key that goes into the column lists and request
	 * parameters.
	 */
	public static final String PROCESSSTATE          = "instancestate";
	public static final String PROCESSGRAPH          = "instancegraph";
	public static final String MODE                  = "mode";
	public static final String DATE_CREATED          = "datecreated";
	public static final String DATE_ASSIGNED         = "dateassigned";
	public static final String DATE_COMPLETED        = "datecompleted";
	/**
	 * AGE is offered only in the monitor lists, while the processes lists offer PROCESS_AGE
	 * instead.
	 */
	public static final String AGE                   = "age";
	public static final String PROCESS_CREATED       = "processcreated";
	public static final String PROCESS_COMPLETED     = "processcompleted";
	public static final String PROCESS_AGE           = "processage";
	public static final String INDICATORS            = "indicators";
	/** Shows (and sorts) for an activity, whether it is assigned to me. */
	public static final String ASSIGNED_TO_ME        = "assignedToMe";
	/** The persons name who created the workflow or null if created by the system */
	public static final String CREATOR_NAME        = "creatorName";
	/** The name of the id of the person who created the workflow  or null if created by the system*/
	public static final String CREATOR_ID        = "creatorId";
	
    /* this column has no header, only the list of icons has to be added to display the workflow state (e.g. newly created ...) */
    public static final String STATE_COLUMN          = "activeActivity";
    
	
	/* dummy-column names */
	protected static final String SELECT_COLUMN = "__select__";
	
	/* all column names for mode monitor */
	public static final List MODE_MONITOR_COLUMNS = Arrays.asList (new String[] {
		ACTIVITYNAME, INSTANCENAME, INSTANCEID, WORKFLOWNAME, WORKFLOWVERSION, LOCKID,
		ACTOR, ACTORMAPPING, ACTIVITYSTATE, PROCESSSTATE, MODE,
		DATE_CREATED, DATE_ASSIGNED, DATE_COMPLETED, AGE,
        PROCESS_CREATED, PROCESS_AGE, INDICATORS, CREATOR_NAME, CREATOR_ID});
	
	/* default columns for mode monitor */
	public static final List MODE_MONITOR_INITIAL_COLUMNS = Arrays.asList (new String[] {
		ACTIVITYNAME, INSTANCENAME, INSTANCEID, WORKFLOWNAME, LOCKID, ACTIVITYSTATE, 
		DATE_CREATED, DATE_ASSIGNED, DATE_COMPLETED, AGE});
	
	/* all column names for mode processes */
	public static final List MODE_PROCESSES_COLUMNS = Arrays.asList (new String[] {
		 INSTANCENAME, INSTANCEID, WORKFLOWNAME, WORKFLOWVERSION, 
		 PROCESSSTATE, MODE,
        PROCESS_CREATED, PROCESS_AGE, CREATOR_NAME, CREATOR_ID});
	
	/* default columns for mode processes */
	public static final List MODE_PROCESSES_INITIAL_COLUMNS = Arrays.asList (new String[] {
		 INSTANCENAME, INSTANCEID, WORKFLOWNAME,
		 PROCESSSTATE,
        PROCESS_AGE });
	 

}
