package com.cyrarix.extensions.ewe;

import com.cyrarix.base.security.SecurityContext;
import com.cyrarix.basic.ConfigurationError;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.Settings;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.module.BasicRuntimeModule;
import com.cyrarix.basic.module.ManagedClass;
import com.cyrarix.basic.module.ModuleException;
import com.cyrarix.basic.thread.ThreadContext;
import com.cyrarix.basic.util.Computation;
import com.cyrarix.extensions.ewe.driver.ProcessCache;
import com.cyrarix.extensions.ewe.driver.ProcessContext;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.driver.WorkflowContext;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.exception.ProcessActivityLockedException;
import com.cyrarix.extensions.ewe.importer.AdonisImportHelper;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.Worklist;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.process.ProcessDescription;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.process.ProcessDescriptionEntry;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.process.ProcessTrace;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityPerformer;
import com.cyrarix.extensions.ewe.model.Configuration;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivityInstance;
import com.cyrarix.extensions.ewe.performer.PerformerContext;
import com.cyrarix.extensions.ewe.persistency.PersistencyHandler;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.util.ActivityBasedParameterConfig;
import com.cyrarix.knowledge.service.CommitHandler;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.KnowledgeBaseException;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.service.Transaction;
import com.cyrarix.knowledge.wrap.WebFolderFactory;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;
import com.cyrarix.util.TLContext;
import com.cyrarix.util.check.UniqueID;
import com.cyrarix.util.model.ModelService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Central EWE functionality.
 */
public final class EWEDriver extends ManagedClass {

	// Internal constants ===================================

	/**
	 * Constant holding the name for the container which contains/includes the workflow definition
	 */
	public static final String MODEL_PART_NAME = "model.xml";

	/**
	 * Constant holding the name for the container which contains/includes the applied jrules
	 */
	public static final String RULES_PART_NAME = "kb.xml";

	/**
	 * Constant holding the name for the container which contains/includes the applied jrules in a
	 * compressed format
	 */
	public static final String ZIP_RULES_PART_NAME = "rules.zip";

	/**
	 * Constant for retriving all processes.
	 */
	public static final int STATE_ALL_STATES = -1;

	/**
	 * Constant for retriving running or suspended processes.
	 */
	public static final int STATE_ACTIVE_STATES = -2;

	/**
	 * Name of empty performer (to generate an empty input port)
	 */
	public static final String EMPTY_PERFORMER = "empty_performer";

	/**
	 * Commit Policy: Standard interactive activity
	 */
	private static final int POLICY_STANDARD_INTERACTIVE = 1;

	/**
	 * Commit Policy: Standard automatic activity
	 */
	private static final int POLICY_STANDARD_AUTOMATIC = 2;

	/**
	 * Commit Policy: Absolute timeout activity
	 */
	private static final int POLICY_ABS_TIMEOUT = 4;

	/**
	 * Commit Policy: Relative timeout activity
	 */
	private static final int POLICY_REL_TIMEOUT = 8;

	/**
	 * Pattern matching any process ID.
	 */
	private static final long ANY_ID = -1;

	// Associations =========================================

	/**
	 * Associaton to the autmatic activity scheduler.
	 */
	private final AutoExecutor autoExecutor;

	/**
	 * Association to the EWE persistency layer.
	 */
	private final JDBCPersistencyManager persistencyManager;

	/**
	 * Association to the WorkflowCache holding the contained workflow definitions.
	 */
	private final WorkflowCache workflowCache;

	/**
	 * Association to the {@link ProcessCache} holding the workflow processes.
	 */
	private final ProcessCache processCache;

	// Constructors =========================================
	
	protected EWEDriver() {
		super();
		// The license check runs before any transaction is opened. A disabled installation
		// therefore fails with a ConfigurationError and writes nothing.
		check();
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		try (Transaction theTrans = theKB.beginTransaction()) {
			// Construction order matters. The workflow cache reads through the persistency
			// manager, and the process cache reads through the workflow cache.
			// initWorkflowInstances needs both, so it runs last.
			persistencyManager = new JDBCPersistencyManager();
			autoExecutor = new AutoExecutor(this);
			workflowCache = new WorkflowCache(persistencyManager);
			processCache = new ProcessCache(workflowCache);
			initWorkflowInstances();
			// Commit happens only after every process is loaded. If anything before this throws,
			// try-with-resources closes the transaction without committing it.
			theTrans.commit();
		} catch (KnowledgeBaseException ex) {
			// A knowledge base failure is wrapped into an unchecked exception, so module startup
			// fails with the original cause attached.
			throw new IllegalStateException("Failed to store EWE startup", ex);
		}
	}

	/**
	 * Checks the current license before the EWEDriver may be started.
	 */
	private void check() {
		if (!UniqueID.getInstance().hasEWE()) {
			throw new ConfigurationError(I18NConstants.EWE_DISABLED);
		}		
	}

	// Implementation =======================================
	
	/**
	 * Returns the associated persistency handler
	 * 
	 * @return the associated persistency handler
	 */
	public PersistencyHandler getPersistencyHandler() {
		return this.persistencyManager;
	}

	/**
	 * Starts the scheduler regarding the automatic activities.
	 */
	public void startAutoexecutor() {
		this.autoExecutor.start();
		Logger.info("EWE auto executor started!", this);
	}
 
	/**
	 * Suspends auto execution.
	 */
	public void suspendAutoExecutor() {
		this.autoExecutor.suspendAutoExecution();
	}

	/**
	 * Resumes auto execution.
	 */
	public void resumeAutoexecutor() {
		this.autoExecutor.resumeAutoExecution();
	}

	/**
	 * Function to init the process context and all instance of running workflow processes.
	 */
	private void initWorkflowInstances() {
		ProcessContext processContext = internalGetProcessContext();
		processContext.init();
		// Only processes in state 0 get their workflow instance created here. Processes in any
		// other state are not touched.
		for (WorkflowProcess theProcess : processContext.getWorkflowProcesses()) {
			if (theProcess.getState() == WorkflowProcess.STATE_RUNNING) {
				theProcess.getWorkflowInstance(); // Force instance creation
			}
		}
	}

	/**
	 * Returns the worklist for the given process.
	 * 
	 * @param aWFP
	 *        the process to calculate the worklist for.
	 * @return the worklist for the given process.
	 */
	public synchronized Worklist getAutoWorklist(WorkflowProcess aWFP) {
		// A process whose state is not 0 yields an empty worklist, never null.
		Worklist theWL = new Worklist(null);
		if (aWFP.getState() != WorkflowProcess.STATE_RUNNING) {
			return theWL;
		}
		Iterator<WorkflowProcessActivity> theIt = aWFP.getAgenda().iterator();
		while (theIt.hasNext()) {
			WorkflowProcessActivity theWPA = theIt.next();
			// Only activities of mode 7 that are themselves in state 0 are collected.
			if (theWPA.getModel().getMode() == 7
				&& theWPA.getState() == WorkflowProcessActivity.STATE_CREATED) {
				theWL.add(new WorklistEntry(theWPA));
			}
		}
		return theWL;
	}

	/**
	 * Filters all entries from the list of worklist entries to which the currently logged in user
	 * has no suffiecient rights.
	 * 
	 * @param someEntries
	 *        The list of entries to check, entries may not be null.
	 * @return The filtered list.
	 */
	public List<WorklistEntry> checkSecurity(List<WorklistEntry> someEntries) {
		List<WorklistEntry> theResult = new ArrayList<>();
		// A null list yields an empty result rather than an exception.
		if (someEntries != null) {
			int size = someEntries.size();
			// Below 50 entries, each entry is checked on its workflow instance against the Person.
			// From 50 on, one query fetches all instance IDs where the user has any role, and only
			// entries missing from that list fall back to the per-instance check. Example: 120
			// entries with 100 found in the list leaves 20 per-instance checks.
			if (size < 50) {
				String userName = SecurityContext.getCurrentUser().getUserName();
				Person thePerson = PersonManager.getManager().getPersonByName(userName);
				for (WorklistEntry theEntry : someEntries) {
					WorkflowProcess theProcess = theEntry.getWorkflowProcess();
					try {
						if (theProcess.getWorkflowInstance().hasAnyRole(thePerson)) {
							theResult.add(theEntry);
						}
					} catch (Exception e) {
						Logger.error("Probvlem checking security", e, EWEDriver.class);
					}
				}
			} else {
				String userID = TLContext.getContext().getCurrentUserName();
				try {
					List<TLID> theInstanceIDs =
						PersistencyManager.getWorkflowInstancesWithAnyRoleForID(userID);
					for (WorklistEntry theEntry : someEntries) {
						if (theInstanceIDs.contains(theEntry.getInstanceID())) {
							theResult.add(theEntry);
						} else {
							// Double check on the workflow instance itself.
							try {
								if (theEntry.getWorkflowProcess().getWorkflowInstance().hasAnyRole(
									userID)) {
									theResult.add(theEntry);
								}
							} catch (Exception e) {
								Logger.error("Problem checking security", e, EWEDriver.class);
							}
						}
					}
				} catch (Exception e) {
					Logger.error("Problem checking security", e, EWEDriver.class);
				}
			}
		}
		return theResult;
	}

	/**
	 * Function to return the worklist regarding to parameters.
	 * 
	 * @param aProcessID
	 *        if not {@link #ANY_ID}, the worklist only contains entries to the given process.
	 * @param anActivityID
	 *        if not equals "*", the worklist only contains entries to the given activity.
	 * @param aWorkflowID
	 *        if not equals "*", the worklist only contains entries to the given workflow.
	 * @param aWorkflowVersion
	 *        if not equals "*", the worklist only contains entries to the given workflow version.
	 * @param anActorID
	 *        if not equals "*", the worklist only contains entries with activities to the given
	 *        actor ID.
	 * @param aState
	 *        "state" to consider, please consider the semantics of <code>matchState</code>
	 * @param aUserID
	 *        if not equals "*", the worklist only contains entries assigned to the respective user.
	 * @param aLockID
	 *        if not equals "*", the worklist only contains entries called with the given Lock ID.
	 * @param checkSecurity
	 *        whether or not to check the security
	 * @return a new generated worklist fullfilling the given parameters.
	 */
	public synchronized Worklist getWorklist(long aProcessID, String anActivityID,
			String aWorkflowID, String aWorkflowVersion, String anActorID, int aState,
			String aUserID, String aLockID, boolean checkSecurity) {
		// Delegates with useCompleted true, so all processes from getWorkflowProcesses are
		// scanned, not only active ones.
		return getWorklist(aProcessID, anActivityID, aWorkflowID, aWorkflowVersion, anActorID,
			aState, aUserID, aLockID, checkSecurity, true);
	}

	/**
	 * Function to return the worklist regarding to parameters.
	 * 
	 * @param aProcessID
	 *        if not {@link #ANY_ID}, the worklist only contains entries to the given process.
	 * @param anActivityID
	 *        if not equals "*", the worklist only contains entries to the given activity.
	 * @param aWorkflowID
	 *        if not equals "*", the worklist only contains entries to the given workflow.
	 * @param aWorkflowVersion
	 *        if not equals "*", the worklist only contains entries to the given workflow version.
	 * @param anActorID
	 *        if not equals "*", the worklist only contains entries with activities to the given
	 *        actor ID.
	 * @param aState
	 *        "state" to consider, please consider the semantics of <code>matchState</code>
	 * @param aUserID
	 *        if not equals "*", the worklist only contains entries assigned to the respective user.
	 * @param aLockID
	 *        if not equals "*", the worklist only contains entries called with the given Lock ID.
	 * @param checkSecurity
	 *        whether or not to check the security
	 * @param useCompleted if false, the completed workflows are ignored
	 * @return a new generated worklist fullfilling the given parameters.
	 */
	public synchronized Worklist getWorklist(long aProcessID, String anActivityID,
			String aWorkflowID, String aWorkflowVersion, String anActorID, int aState,
			String aUserID, String aLockID, boolean checkSecurity, boolean useCompleted) {
		// The representative setting is read once per call and used for every activity.
		boolean theAllowRepresentatives =
			EWEConfiguration.getInstance().allowRepresentatives();
		List<WorklistEntry> theWorklist = new ArrayList<>(0);
		ProcessContext theContext = internalGetProcessContext();
		Collection<WorkflowProcess> theProcesses = useCompleted ?
				theContext.getWorkflowProcesses() : theContext.getActiveWorkflowProcesses();
		for (WorkflowProcess theProcess : theProcesses) {
			// Process-level filters come first, so a non-matching process skips its whole agenda.
			if (!matchPattern(theProcess.getId(), aProcessID)) {
				continue;
			}
			EWEWorkflow theWorkflow = theProcess.getModel();
			if (!matchPattern(theWorkflow.getId(), aWorkflowID)
				|| !matchPattern(theWorkflow.getVersion(), aWorkflowVersion)) {
				continue;
			}
			for (WorkflowProcessActivity theProcessActivity : theProcess.getAgenda()) {
				Activity theActivity = theProcessActivity.getModel();
				String theValue = theActivity.getId();
				if (!matchPattern(theValue, anActivityID)) {
					continue;
				}
				theValue = theActivity.getActorId();
				if (!matchPattern(theValue, anActorID)) {
					continue;
				}
				if (!matchState(aState, theProcessActivity.getState())) {
					continue;
				}
				// A null or "*" user ID skips actor mapping entirely.
				if (aUserID != null && !aUserID.equals("*")) {
					boolean isMapped = WorkflowServices.matchActor(aUserID, theProcess,
							theProcessActivity,	theAllowRepresentatives);
					if (!isMapped) {
						continue;
					}
				}
				for (WorkflowProcessActivityInstance theProcessActivityInstance : theProcessActivity.getInstances()) {
					theValue = theProcessActivityInstance.getLockId();
					// An instance without a lock ID passes whatever aLockID is. One entry is added
					// per passing instance, so an activity with two passing instances appears
					// twice.
					if (theValue != null && !matchPattern(theValue, aLockID)) {
						continue;
					}
					theWorklist.add(new WorklistEntry(theProcessActivity));
				}
			}
		}
		// Security filtering runs on the full collected list, so the 50-entry threshold in
		// checkSecurity applies to that total.
		if (checkSecurity) {
			theWorklist = checkSecurity(theWorklist);
		}
		return new Worklist(theWorklist);
	}

	/**
	 * Function to get a worklist for the current user. Notice that on non interactive calls (e.g.
	 * via viewcreator), the currently logged in user of the current session/thread will be taken.
	 * 
	 * @return the worklist for the current personal worklist.
	 */
	public synchronized Worklist getPersonalWorklist() {
		TLContext theContext = TLContext.getContext();
		// Without a TLContext there is no current user, so an empty worklist is returned.
		if (theContext == null) {
			return new Worklist(Collections.emptyList());
		}
		String theUserId = theContext.getCurrentUserName();
		// Every entry is shown only when the configuration allows it and the thread runs as super
		// user; either alone is not enough.
		boolean allowRoot =
			EWEConfiguration.getInstance().allowAllWLEsForSuperUser()
				&& ThreadContext.isSuperUser();
		Collection <WorkflowProcess> theActiveProcesses =
			internalGetProcessContext().getActiveWorkflowProcesses();
		List<WorklistEntry> theWorklist = new ArrayList<>(theActiveProcesses.size());
		for (WorkflowProcess theProcess : theActiveProcesses) {
			for (WorkflowProcessActivity theProcessActivity : theProcess.getAgenda()) {
				// A failure on one activity is logged and skipped, so the rest of the worklist is
				// still built.
				try {
					WorklistEntry theEntry = getWorklistEntry(theProcess, theProcessActivity, theUserId, allowRoot);
					if (theEntry != null) {
						theWorklist.add(theEntry);
					}
				} catch (Exception e) {
					Logger.error("Unable to getPersonalWorklist()", e, this);
				}
			}
		}
		return new Worklist(theWorklist);
	}

	/**
	 * Returns a worklist entry based on the given parameters.
	 * 
	 * @param aProcess
	 *        the underlying workflow process.
	 * @param anActivity
	 *        the worklist entry based on to be created.
	 * @param aUserID
	 *        the user if to be used in case of generating for a specific user.
	 * @param allowRoot
	 *        System.Super User interpretation to include all entrys regardless of their responsible
	 *        person.
	 * @return the generated worklist entry.
	 */
	public synchronized WorklistEntry getWorklistEntry(WorkflowProcess aProcess,
			WorkflowProcessActivity anActivity, String aUserID, boolean allowRoot) {
		Activity theActivity = anActivity.getModel();
		// Mode 7 activities reach a worklist only if their activity config marks them worklist
		// relevant. This applies even when allowRoot is set.
		if (theActivity.getMode() == 7) {
			Configuration theConf =
				aProcess.getWorkflowInstance().getWorkflow().getConfiguration();
			Map<String, String> theActivityConf =
				theConf.getActivityConfig(theActivity.getId());
			if (!ActivityBasedParameterConfig
				.isWorklistrelevant(theActivityConf)) {
				return null;
			}
		}
		int theState = anActivity.getState();
		// A state 0 entry goes to a mapped actor. A state 1 entry goes only to the user holding
		// the lock of the last instance. Any other state gives no entry. allowRoot bypasses both
		// user checks but not the state rule.
		switch (theState) {
			case WorkflowProcessActivity.STATE_CREATED:
				boolean isMapped =
					allowRoot || WorkflowServices.matchActor(aUserID, aProcess, anActivity,
							EWEConfiguration.getInstance().allowRepresentatives());
				if (!isMapped) {
					return null;
				}
				break;
			case WorkflowProcessActivity.STATE_ASSIGNED:
				WorkflowProcessActivityInstance theProcessActivityInstance =
					anActivity.getLastInstance();
				if (!allowRoot && !theProcessActivityInstance.getLockId().equals(aUserID)) {
					return null;
				}
				break;
			default:
				return null;
		}
		return new WorklistEntry(anActivity);
	}

	/**
	 * Function to lock the workflow process activity reflected by the given worklist entry for the
	 * given user.
	 * 
	 * @param aWLE
	 *        the worklist entry, reflecting the workflow process activity.
	 * @param aUserId
	 *        the used ID which should be associated to the lock.
	 */
	public synchronized void lockWorklistEntry(WorklistEntry aWLE, String aUserId) {
		WorkflowProcessActivity theActivity = aWLE.getWorkflowProcessActivity();
		// Nothing happens on a completed activity or when isAssigned(null) is true; no exception
		// signals this no-op.
		if (!theActivity.isCompleted() && !theActivity.isAssigned(null)) {
			theActivity.setAssigned(aUserId);
		}
	}

	/**
	 * Function to unlock the workflow process activity reflected by the given worklist entry.
	 * 
	 * @param aWLE
	 *        the worklist entry, reflecting the workflow process activity.
	 * @param aNotUsedUserID
	 *        not used currently.
	 */
	public synchronized void unlockWorklistEntry(WorklistEntry aWLE, String aNotUsedUserID) {
		WorkflowProcessActivity theActivity = aWLE.getWorkflowProcessActivity();
		// Nothing happens on a completed activity or when isAssigned(null) is false; the user ID
		// is ignored.
		if (!theActivity.isCompleted() && theActivity.isAssigned(null)) {
			theActivity.setUnassigned();
		}
	}

	/**
	 * Function to commit the completion of an absolute timeout activity (this function will be
	 * called by the performer of the activity).
	 * 
	 * @param aWPA
	 *        the workflow process activity to complete.
	 */
	public synchronized void commitAbsTOActivity(WorkflowProcessActivity aWPA) {
		commitActvityInternal(aWPA, WorkflowProcess.MODE_ADD_TO_AGENDA_ABS_TIMEOUT);
	}

	/**
	 * Function to commit the completion of a realtive timeout activity (this function will be called
	 * by the performer of the activity).
	 * 
	 * @param aWPA
	 *        the workflow process activity to complete.
	 */
	public void commitRelTOActivity(WorkflowProcessActivity aWPA) {
		commitActvityInternal(aWPA, WorkflowProcess.MODE_ADD_TO_AGENDA_REL_TIMEOUT);
	}

	/**
	 * Function to commit the completion of a standard activity (this function will be called by the
	 * performer of the activity).
	 * 
	 * @param aWPA
	 *        the workflow process activity to complete.
	 */
	public void commitWorklistEntry(WorkflowProcessActivity aWPA) {
		commitActvityInternal(aWPA, WorkflowProcess.MODE_ADD_TO_AGENDA_STANDARD);
	}

	/**
	 * Function to commit the termination of the given workflow process activity.
	 * 
	 * @param aWPA
	 *        the activity, the termination is committed for.
	 * @param aMode
	 *        the re-add mode to avoid loss of (delayed) activities of aWPA's process.
	 */
	private synchronized void commitActvityInternal(WorkflowProcessActivity aWPA, int aMode) {
		WorkflowProcess theWP = aWPA.getProcess();
		// The agenda is extended only when setCompleted reports true. The mode passed on is 1 for
		// standard, 2 for absolute and 3 for relative timeout commits.
		if (aWPA.setCompleted()) {
			theWP.addToAgenda(aWPA.getModel().getId(), aMode);
		}
	}

	/**
	 * Function for adding a failed workflow process activity to the agenda of the associated
	 * workflow process. The process is stopped, if no fatal transition remains.
	 * 
	 * @param aWPA
	 *        the workflow process activity to be re-added.
	 */
	public synchronized void commitFatalActivity(WorkflowProcessActivity aWPA) {
		WorkflowProcess theWP = aWPA.getProcess();
		// Mode 4 is used for fatal re-adds. Here addToAgenda's result is taken as the remaining
		// fatal transition count.
		int theFatalTransCount =
			theWP.addToAgenda(aWPA.getModel().getId(), WorkflowProcess.MODE_ADD_TO_AGENDA_FATAL);
		// Zero or fewer remaining fatal transitions stop the process.
		if (theFatalTransCount <= 0) {
			theWP.stop();
		}
	}

	/**
	 * Function to trigger the automatic executor.
	 * 
	 * @param aProcess
	 *        the process the scheduler should check was the worklist of this process only.
	 */
	public void triggerAutoExecutor(WorkflowProcess aProcess) {
		// getAutoWorklist is empty for a process not in state 0, so triggering such a process
		// queues nothing.
		this.autoExecutor.add(getAutoWorklist(aProcess).getWorklistEntries());
	}

	/**
	 * @param aProcessId
	 *        the process ID to retrive the log for.
	 * @return the process description based on the history and the current state of the indicated
	 *         process.
	 */
	public ProcessDescription getProcessTrace(TLID aProcessId) {
		ProcessTrace theProcessTrace = new ProcessTrace(aProcessId);
		// The TreeMap keeps trace entries ordered by creation time.
		Map<Long, ProcessDescriptionEntry> theProcessTraceMap = new TreeMap<>();
		theProcessTrace.setTrace(theProcessTraceMap);
		ProcessDescription theProcessDescription = new ProcessDescription(theProcessTrace);

		WorkflowProcess theProcess = internalGetProcessContext().getWorkflowProcess(aProcessId);
		for (WorkflowProcessActivity theActivity : theProcess.getAgenda()) {
			for (WorkflowProcessActivityInstance theInstance : theActivity.getInstances()) {
				ProcessDescriptionEntry theEntry =
					new ProcessDescriptionEntry(theProcess, theActivity, theInstance);

				long theTime = theInstance.getTimeCreated().getTime();
				Long theTimeKey;
				// Make sure the key is unique
				// XXX Make this more efficient.
				for (theTimeKey = theTime; theProcessTraceMap.containsKey(theTimeKey); theTimeKey =
					theTimeKey + 1) {
					// nothing to do
				}

				theProcessTraceMap.put(theTimeKey, theEntry);
			}
		}

		return theProcessDescription;
	}

	/**
	 * Method to execute a entry's underlying activity as an absolute timeout.
	 * 
	 * @param aWLE
	 *        the entry which underlying activity should be executed as absolute timeout.
	 * @return the return of the performer: <br>
	 *         1: successful progress of the process.<br>
	 *         2: failed execution, retry execution by the same adapter.<br>
	 *         3: waiting for an event (e.g. asynchronous activity).<br>
	 *         0,4: any error message.
	 * @throws EWEException
	 *         thrown on any error during call to the execution method.
	 */
	public int executeAbsoluteTimeoutActivity(WorklistEntry aWLE) throws EWEException {
		ActivityPerformer thePerformer =
			aWLE.getWorkflowProcessActivity().getModel().getAbsTOPerformer();
		return executeActivityInternal(aWLE, null, thePerformer, null, POLICY_ABS_TIMEOUT);
	}

	/**
	 * Method to execute a entry's underlying activity as an relative timeout.
	 * 
	 * @param aWLE
	 *        the entry which underlying activity should be executed as relative timeout.
	 * @return the return of the performer: <br>
	 *         1: successful progress of the process.<br>
	 *         2: failed execution, retry execution by the same adapter.<br>
	 *         3: waiting for an event (e.g. asynchronous activity).<br>
	 *         0,4: any error message.
	 * @throws EWEException
	 *         thrown on any error during call to the execution method.
	 */
	public int executeRelativeTimeoutActivity(WorklistEntry aWLE) throws EWEException {
		ActivityPerformer thePerformer =
			aWLE.getWorkflowProcessActivity().getModel().getRelTOPerformer();
		return executeActivityInternal(aWLE, null, thePerformer, null, POLICY_REL_TIMEOUT);
	}

	/**
	 * Method to execute a entry's underlying activity as an automatic activity.
	 * 
	 * @param aWLE
	 *        the entry which underlying activity should be executed.
	 * @return the return of the performer: <br>
	 *         1: successful progress of the process.<br>
	 *         2: failed execution, retry execution by the same adapter.<br>
	 *         3: waiting for an event (e.g. asynchronous activity).<br>
	 *         0,4: any error message.
	 * @throws EWEException
	 *         thrown on any error during call to the execution method.
	 */
	public int executeAutoActivity(WorklistEntry aWLE) throws EWEException {
		ActivityPerformer thePerformer = aWLE.getWorkflowProcessActivity().getModel().getPerformer();
		return executeActivityInternal(aWLE, null, thePerformer, null, POLICY_STANDARD_AUTOMATIC);
	}

	/**
	 * Method to execute a entry's underlying activity as a standard interactive activity.
	 * 
	 * @param aWLE
	 *        the entry which underlying activity should be executed.
	 * @param aPerformerContext
	 *        the performer context which should be given to the performer.
	 * @param aLockId
	 *        the lock to be used for the activity, may be null.
	 * @return the return of the performer: <br>
	 *         1: successful progress of the process.<br>
	 *         2: failed execution, retry execution by the same adapter.<br>
	 *         3: waiting for an event (e.g. asynchronous activity).<br>
	 *         0,4: any error message.
	 * @throws EWEException
	 *         thrown on any error during call to the execution method.
	 */
	public int executeActivity(WorklistEntry aWLE, PerformerContext aPerformerContext,
			String aLockId) throws EWEException {
		ActivityPerformer thePerformer = aWLE.getWorkflowProcessActivity().getModel().getPerformer();
		return executeActivityInternal(aWLE, aPerformerContext, thePerformer, aLockId,
			POLICY_STANDARD_INTERACTIVE);
	}

	/**
	 * Method to execute a entry's underlying activity.<br>
	 * 
	 * <b>IMPORTANT:</b> This method maintains the correct activity state transition after invoking
	 * the performer. Synchronization is realized on the workflow instance of the entry's process.
	 * 
	 * @param anEntry
	 *        the entry which underlying activity should be executed.
	 * @param aPerformerContext
	 *        the performer context which should be given to the performer.
	 * @param aPerformer
	 *        the performer to realize the given entries activity.
	 * @param aLockId
	 *        the lock to be used for the activity, may be null.
	 * @param aPolicy
	 *        the policy for the execution of the given activity.
	 * @return the return of the performer: <br>
	 *         1: successful progress of the process.<br>
	 *         2: failed execution, retry execution by the same adapter.<br>
	 *         3: waiting for an event (e.g. asynchronous activity).<br>
	 *         0,4: any error message.
	 * @throws EWEException
	 *         thrown on any error during call to the execution method.
	 */
	private int executeActivityInternal(WorklistEntry anEntry,
			PerformerContext aPerformerContext, ActivityPerformer aPerformer, String aLockId,
			int aPolicy) throws EWEException {
		int theResult = 0;
		PerformerContext theContext = aPerformerContext;
		if (theContext == null) {
			theContext = new PerformerContext();
		}
		// Lock the workflow instance - modifications are to be synced in this process.
		synchronized (anEntry.getWorkflowProcess().getWorkflowInstance()) {
			// Only running activities are executed.
			if (!anEntry.getWorkflowProcessActivity().isRunning()) {
				return theResult;
			}
			boolean lockActivity;
			boolean checkLock;
			String theLockId;
			// Only interactive execution locks the activity and verifies the caller's lock.
			// Automatic and timeout policies run without locking and with a null lock ID.
			switch (aPolicy) {
				case POLICY_STANDARD_INTERACTIVE:
					lockActivity = true;
					checkLock = true;
					theLockId = aLockId;
					break;
				case POLICY_STANDARD_AUTOMATIC:
					lockActivity = false;
					checkLock = false;
					theLockId = null;
					break;
				case POLICY_ABS_TIMEOUT:
					lockActivity = false;
					checkLock = false;
					theLockId = null;
					break;
				case POLICY_REL_TIMEOUT:
					lockActivity = false;
					checkLock = false;
					theLockId = null;
					break;
				default:
					Logger.error("EWE: execute with invalid policy.", this);
					return theResult;
			}
			if (checkLock) {
				String theEntryLock = anEntry.getLockId();
				// An unlocked entry passes, and a locked one passes only for the same lock ID. The
				// check runs before the performer, so no work is done under a foreign lock.
				if ((theEntryLock != null) && !theEntryLock.equals(theLockId)) {
					throw new ProcessActivityLockedException(
						"Activity already locked by another user.");
				}
			}
			theResult = aPerformer.perform(anEntry, theContext, lockActivity, theLockId);
			// Result 0 marks the activity fatal and 1 commits it according to the policy. Result 2
			// re-queues only automatic activities. Results 3 and 4 change nothing, and any other
			// value is logged.
			switch (theResult) {
				case 0:
					String theErrorMessage = null;
					Exception theException = null;
					// The performer reports details under "__errormessage__" and "__exception__".
					// A value of the wrong type is logged, and the warning is still written with
					// whatever was read.
					try {
						theErrorMessage = (String) theContext.get("__errormessage__");
						theException = (Exception)theContext.get("__exception__");
					} catch (Exception ex) {
						Logger.error(
							"PerformerResult contains exception information of the wrong type.",
							ex, this);
					}
					StringBuffer theMessage = new StringBuffer();
					theMessage.append("Exception while performing activity.");
					if (theErrorMessage != null) {
						theMessage.append(" Root message: ");
						theMessage.append(theErrorMessage);
					}
					if (theException == null) {
						Logger.warn(theMessage.toString(), this);
					} else {
						Logger.warn(theMessage.toString(), theException, this);
					}
					commitFatalActivity(anEntry.getWorkflowProcessActivity());
					break;
				case 1:
					switch (aPolicy) {
						// Interactive and automatic completions share commit mode 1.
						case POLICY_STANDARD_INTERACTIVE:
						case POLICY_STANDARD_AUTOMATIC:
							commitWorklistEntry(anEntry.getWorkflowProcessActivity());
							break;
						case POLICY_ABS_TIMEOUT:
							commitAbsTOActivity(anEntry.getWorkflowProcessActivity());
							break;
						case POLICY_REL_TIMEOUT:
							commitRelTOActivity(anEntry.getWorkflowProcessActivity());
							break;
						default: // nothing to do
							break;
					}
					break;
				case 2:
					// Only the auto executor retries. Interactive and timeout activities returning
					// 2 are left unchanged.
					if (aPolicy == POLICY_STANDARD_AUTOMATIC) {
						autoExecutor.readd(anEntry, AutoExecutor.ReaddReason.PERFORMER_RESULT_RETRY);
					}
					break;
				case 3:
					// do nothing
					break;
				case 4:
					// nothing to do
					break;
				default:
					Logger.error(
						"EWE: Performer returned with undefined return value  "
							+ anEntry.getWorkflowID() + ":" + anEntry.getWorkflowVersion() + ":"
							+ anEntry.getWorkflowProcessActivity().getModel().getId()
							+ "(value = " + theResult,
						this.autoExecutor);
					break;
			}
		}
		return theResult;
	}

	/**
	 * Function to check if a given parameter equals the given pattern.
	 * 
	 * @param id
	 *        any numeric parameter for the function.
	 * @param pattern
	 *        {@link #ANY_ID} for any or a concrete value for the comparison.
	 * @return True if pattern is {@link #ANY_ID} or equals id.
	 */
	private boolean matchPattern(long id, long pattern) {
		// Example: pattern -1 matches id 42, while pattern 42 matches only 42.
		return pattern == EWEDriver.ANY_ID || pattern == id;
	}

	/**
	 * Function to check if a given parameter shall match the given pattern.
	 * 
	 * @param aString
	 *        any string parameter for the function.
	 * @param aPattern
	 *        "*" for any or a concrete string for the comparison or
	 * @return True if pattern equals aString,<br>
	 *         <code>true</code> if the patter is "*",<br>
	 *         <code>true</code> if the patter is <code>null</code>.
	 */
	private boolean matchPattern(String aString, String aPattern) {
		// A null pattern matches like "*". A null aString matches only a null or "*" pattern.
		return (aPattern == null) || aPattern.equals("*") || aPattern.equals(aString);
	}

	/**
	 * Function to check, whether the given test state matches the required ("pattern").
	 * 
	 * @param aStatePattern
	 *        the required state for the test.
	 * @param aState
	 *        the state which should be tested.
	 * @return true, in the following cases: <br>
	 *         <code>true</code> if the aStatePattern is {@link #STATE_ALL_STATES},<br>
	 *         <code>true</code> if the patter and test matches,<br>
	 *         <code>true</code> if the pattern is {@link #STATE_ACTIVE_STATES} and the test is
	 *         one of the states 0 or 1,<br>
	 *         false else.
	 */
	private boolean matchState(int aStatePattern, int aState) {
		if (STATE_ALL_STATES == aStatePattern) {
			return true;
		}
		if (STATE_ACTIVE_STATES == aStatePattern) {
			// STATE_ACTIVE_STATES accepts exactly the states 0 and 1.
			if (!((aState == WorkflowProcessActivity.STATE_CREATED) || (aState == WorkflowProcessActivity.STATE_ASSIGNED))) {
				return false;
			}
			return true;
		}
		return (aStatePattern == aState);
	}

	/**
	 * Method to return the activity coordinates of the given workflow matching the current version.
	 * 
	 * @param aWorkflow
	 *        the workflow instance to get the coordinates for.
	 * @return a <code>Map</code> containing the id of each activity and their given
	 *         position in the database.
	 */
	public Map<String, AdonisImportHelper.IdCoord> getActivityCoords(EWEWorkflow aWorkflow) {
		String theId = aWorkflow.getId();
		String theVersion = aWorkflow.getVersion();
		return getActivityCoords(aWorkflow, theId, theVersion);
	}

	/**
	 * Method to return the activity coordinates of the given workflow matching the given id and
	 * version.
	 * 
	 * @param aWorkflow
	 *        the workflow instance to get the coordinates for.
	 * @param anId
	 *        the id of the workflow which activities should be returned.
	 * @param aVersion
	 *        the version of the workflow which activities should be returned.
	 * @return a <code>Map</code> containing the id of each activity and their given
	 *         position in the database.
	 */
	public Map<String, AdonisImportHelper.IdCoord> getActivityCoords(EWEWorkflow aWorkflow, String anId, String aVersion) {
		Map<String, AdonisImportHelper.IdCoord> theResult = new HashMap<>();
		Map<String,Activity> theActivities = aWorkflow.getActivities();
		// Keys come from aWorkflow's activities, but coordinates are looked up under anId and
		// aVersion. Activities without coordinates are left out. A failed lookup is logged, and
		// only that activity is missing.
		for (String theActivityId : theActivities.keySet()) {
			try {
				AdonisImportHelper.IdCoord theCoord =
					PersistencyManager.getActivityCoord(anId, aVersion, theActivityId);
				if (theCoord != null) {
					theResult.put(theActivityId, theCoord);
				}
			}
			catch (SQLException ex) {
				Logger.error(
					"Could not access coordinats for activity. (" + anId + ":" + aVersion + "->"
						+ theActivityId + ").", ex, WorkflowServices.class);
			}
		}
		return theResult;
	}

	/**
	 * Method to get the context regarding to workflow definition models.
	 * 
	 * @return the context regarding to workflow definition models.
	 */
	private synchronized WorkflowContext internalGetWorkflowContext() {
		return this.workflowCache.getWorkflowContext();
	}

	/**
	 * Method to get the context regarding to workflow process instances.
	 * 
	 * @return the context regarding to workflow process.
	 */
	private synchronized ProcessContext internalGetProcessContext() {
		return this.processCache.getProcessContext((CommitHandler) PersistencyLayer.getKnowledgeBase(),
			!ProcessCache.CREATE);
	}

	/**
	 * @return the type name of web folder instances
	 */
	public static String getFolderFolderType() {
		Collection<String> theTypes = WebFolderFactory.getInstance().getAllowedFolderTypes();
		// Prefers "standardFolder" and otherwise takes the first allowed type. An empty collection
		// makes iterator().next() throw NoSuchElementException.
		return theTypes.contains("standardFolder") ? "standardFolder" : theTypes.iterator().next();
	}

	/**
	 * Returns the workflow context of the running {@link EWEDriver}.
	 */
	public static WorkflowContext getWorkflowContext() {
		return getInstance().internalGetWorkflowContext();
	}

	/**
	 * Returns the process context of the running {@link EWEDriver}.
	 */
	public static ProcessContext getProcessContext() {
		return getInstance().internalGetProcessContext();
	}

	/**
	 * Access to this singleton module instance.
	 * 
	 * @return A running {@link EWEDriver} instance.
	 */
	public static EWEDriver getInstance() {
		return Module.INSTANCE.getImplementationInstance();
	}
	
	/**
	 * The {@link EWEDriver} module singleton.
	 */
	public static final class Module extends BasicRuntimeModule<EWEDriver> {

		/**
		 * Singleton {@link EWEDriver.Module} instance.
		 */
		public static final Module INSTANCE = new Module();

		/**
		 * EWEConfiguration is read by the worklist methods, PersistencyLayer by the constructor,
		 * WebFolderFactory by getFolderFolderType and PersonManager by checkSecurity. These
		 * modules must therefore be started before the driver.
		 */
		private static final Collection<? extends Class<? extends BasicRuntimeModule<?>>> DEPENDENCIES =
			Arrays.asList(EWEConfiguration.Module.class, PersistencyLayer.Module.class, WebFolderFactory.Module.class, PersonManager.Module.class, ModelService.Module.class, Settings.Module.class);

		@Override
		public Collection<? extends Class<? extends BasicRuntimeModule<?>>> getDependencies() {
			return DEPENDENCIES;
		}

		@Override
		public Class<EWEDriver> getImplementation() {
			return EWEDriver.class;
		}

		@Override
		protected EWEDriver newImplementationInstance() throws ModuleException {
			// The constructor, including its startup transaction and process loading, runs through
			// ThreadContext.inSystemContext rather than in the caller's context.
			return ThreadContext.inSystemContext(EWEDriver.class, new Computation<EWEDriver>() {
				@Override
				public EWEDriver run() {
					return new EWEDriver();
				}
			});
		}

	}

	@Override
	protected void startUp() {
		super.startUp();
		// The auto executor needs the published driver, so it starts once the module has
		// created it.
		startAutoexecutor();
	}

	@Override
	protected void shutDown() {
		// Terminate the auto executor before shutdown.
		if (autoExecutor != null) {
			// The auto executor is stopped before the base class shuts down, so it starts no
			// further executions.
			autoExecutor.terminate();
		}
		super.shutDown();
	}

}
