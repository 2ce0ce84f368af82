/*
 * Caches WorkflowProcess objects by instance id and tracks which are running, keeping both in step
 * with remote changes and with local transactions. The constructor registers for knowledge base
 * updates. Remote events are filtered to WorkflowInstance keys, bulk loaded and turned into
 * created or refreshed processes under lock, while init fills the cache from persistence. Local
 * changes go through a per-thread InternalProcessContext registered with a CommitHandler. It
 * buffers new processes and active-state changes until commit merges them or rollback discards or
 * reverses them.
 */
package com.cyrarix.extensions.ewe.driver;

import com.cyrarix.basic.DebugHelper;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.identifier.ObjectKey;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.engine.WorkflowProcessEngineFactory;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.objects.KnowledgeItem;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.BulkIdLoad;
import com.cyrarix.knowledge.service.CommitHandler;
import com.cyrarix.knowledge.service.Committable;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.KnowledgeBaseFactory;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.service.UpdateEvent;
import com.cyrarix.knowledge.service.UpdateListener;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.WrapperFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link ProcessContext} keeping the already read WorkflowProcess objects and tracking the active
 * ones.
 */
public class ProcessCache implements ProcessContext, UpdateListener {

	/** Flag for {@link #getProcessContext(CommitHandler, boolean)} */
	public static boolean CREATE = true;

	/**
	 * Keyed by instance id. Reads, remote updates, commit and rollback hold lock.
	 */
	private Map<TLID, WorkflowProcess> processes = new HashMap<>();

	/**
	 * Processes in STATE_RUNNING as of their last refresh or commit; guarded by lock like
	 * processes.
	 */
	private Set<WorkflowProcess> activeProcesses = new HashSet<>();

	/**
	 * Holds the InternalProcessContext of the current thread's open transaction, or null when none
	 * is open.
	 */
	private ThreadLocal commitContext = new ThreadLocal();

	/**
	 * Guards processes and activeProcesses; it is a separate monitor from the one taken by the
	 * synchronized methods.
	 */
	private Object lock = new Object();

	private WorkflowCache wfc;

	public ProcessCache(WorkflowCache aWFC) {
		this.wfc = aWFC;
		// The cache listens from construction on, so remote updates can be applied before init
		// loads the existing processes.
		PersistencyLayer.getKnowledgeBase().addUpdateListener(this);
	}

	@Override
	public void notifyUpdate(KnowledgeBase aSender, UpdateEvent anEvent) {
		// Only remote events are handled; changes made through getProcessContext reach the shared
		// collections at commit instead.
		if (anEvent.isRemote()) {
			updateCache(anEvent.getCreatedObjectKeys(), anEvent.getUpdatedObjectKeys());
		}
	}

	/**
	 * Get informed about the inserts and updates and update the cache accordingly.
	 */
	protected void updateCache(Set<ObjectKey> someInserts, Set<ObjectKey> someUpdates) {
		// These sets collect object keys, filtered to WorkflowInstance subtypes.
		Set<ObjectKey> theInsertKeys = new HashSet<>();
		Set<ObjectKey> theUpdateKeys = new HashSet<>();

		for (ObjectKey theKey : someInserts) {
			MetaObject theType = theKey.getObjectType();
			if (theType.isSubtypeOf("WorkflowInstance")) {
				theInsertKeys.add(theKey);
			}
		}

		for (ObjectKey theKey : someUpdates) {
			MetaObject theType = theKey.getObjectType();
			if (theType.isSubtypeOf("WorkflowInstance")) {
				theUpdateKeys.add(theKey);
			}
		}

		// Returning before the lock skips the bulk load for events that touch no workflow
		// instance.
		if (theInsertKeys.isEmpty() && theUpdateKeys.isEmpty()) {
			// not interested in this update
			return;
		}

		synchronized (lock) {
			updateProcessCache(theInsertKeys, theUpdateKeys);
		}
	}

	/**
	 * Initiate the process cache logic.
	 */
	protected void updateProcessCache(Set<ObjectKey> someInsertKeys, Set<ObjectKey> someUpdateKeys) {
		KnowledgeBase theKB = KnowledgeBaseFactory.getInstance().getDefaultKnowledgeBase();
		// Inserted and updated objects are loaded in one bulk request. Membership in
		// someInsertKeys then decides between create and update.
		BulkIdLoad loader = new BulkIdLoad(theKB);
		loader.addAll(someInsertKeys);
		loader.addAll(someUpdateKeys);

		List<KnowledgeItem> allItems = loader.load();
		for (KnowledgeItem insertedOrUpdated : allItems) {
			if (insertedOrUpdated instanceof KnowledgeObject) {
				Wrapper theWrapper = WrapperFactory.getWrapper((KnowledgeObject) insertedOrUpdated);

				if (theWrapper instanceof WorkflowInstance) {
					// A key present in both sets counts as an insert.
					if (someInsertKeys.contains(insertedOrUpdated.tId())) {
						// inserted --> init WorkflowProcess
						createProcess((WorkflowInstance) theWrapper);
					} else {
						// updated --> update WorkflowProcess
						updateProcess((WorkflowInstance) theWrapper);
					}
				}
			}
		}
	}

	/**
	 * Create WorkflowProcess for the given new WorkflowInstance.
	 */
	protected void createProcess(WorkflowInstance aWFI) {
		try {
			EWEWorkflow theWF = aWFI.getEWEWorkflow();
			WorkflowProcess theProcess = PersistencyManager.loadNewProcess(theWF, KBUtils.getWrappedObjectName(aWFI));

			if (theProcess != null) {
				// The process is registered under its instance id and refreshed from persistence,
				// and only then checked for STATE_RUNNING.
				this.processes.put(theProcess.getInstanceId(), theProcess);
				PersistencyManager.updateProcess(theWF, theProcess);
				theProcess.updateTransientState();
				if (theProcess.getState() == WorkflowProcess.STATE_RUNNING && !activeProcesses.contains(theProcess)) {
					activeProcesses.add(theProcess);
				}
			} else {
				Logger.error("Failed to create WorkflowProcess for new " + aWFI, ProcessCache.class);
			}

		} catch (Exception ex) {
			// Exceptions are logged per instance, so one failure does not stop the remaining items
			// of the bulk load.
			Logger.error("Failed to update process cache for new " + aWFI, ex, ProcessCache.class);
		}
	}

	/**
	 * Update the given existing WorkflowProcess according to changes in Database.
	 */
	protected void updateProcess(WorkflowInstance aWFI) {
		try {
			EWEWorkflow theWF = aWFI.getEWEWorkflow();
			// The process comes from the wrapper rather than the processes map, and the map itself
			// is not changed here.
			WorkflowProcess theProcess = aWFI.getWorkflowProcess();
			PersistencyManager.updateProcess(theWF, theProcess);

			theProcess.updateTransientState();

			int theState = theProcess.getState();
			// Any non-running state drops the process from the active set; a running one is added
			// if missing, so repeated updates keep it once.
			if (theState != WorkflowProcess.STATE_RUNNING) {
				activeProcesses.remove(theProcess);
			} else if (theState == WorkflowProcess.STATE_RUNNING && !activeProcesses.contains(theProcess)) {
				activeProcesses.add(theProcess);
			}

		} catch (Exception ex) {
			Logger.error("Failed to update process cache for " + aWFI, ex, ProcessCache.class);
		}
	}

	private void initProcesses(WorkflowCache aWFC) {
		long start = System.currentTimeMillis();
		Logger.info("Init processes", this);
		for (WorkflowProcess theProcess : aWFC.getPersistence().loadAllProcessesP(aWFC)) {
			this.processes.put(theProcess.getInstanceId(), theProcess);
			if (theProcess.getState() == WorkflowProcess.STATE_RUNNING) {
				this.activeProcesses.add(theProcess);
			}
		}
		long start1 = System.currentTimeMillis();
		Logger.info("Init processes done in " + DebugHelper.getTime(start1 - start), this);

		Logger.info("Set up instances and tickets", this);
		KnowledgeBase dbKB = EWEConfiguration.getInstance().getKnowledgeBase();
		// The returned objects are not kept; only the time the call takes is logged.
		dbKB.getAllKnowledgeObjects("WorkflowInstance");
		long start2 = System.currentTimeMillis();
		Logger.info("Set up instances and tickets done in " + (start2 - start1) + " ms", this);
	}

	@Override
	public void init() {
		// The cache stays empty until this runs; the constructor does not load processes.
		initProcesses(wfc);
	}

	public ProcessContext getProcessContext(CommitHandler aHandler, boolean create) {
		// Outside a transaction and without create, the cache itself is returned, so reads hit the
		// shared collections directly. With create, a new InternalProcessContext is registered
		// with the handler and bound to this thread. Later calls in the same thread return it and
		// ignore their handler, until commit or rollback unbinds it.
		ProcessContext theContext = (ProcessContext) this.commitContext.get();
		if (theContext == null) {
			if (!create) {
				return this;
			}

			InternalProcessContext ipc = new InternalProcessContext();
			aHandler.addCommittable(ipc);
			setValue2CommitContext(ipc);
			theContext = ipc;
		}
		return theContext;
	}

	protected void setValue2CommitContext(Object ipc) {
		commitContext.set(ipc);
	}

	/**
	 * @see com.cyrarix.extensions.ewe.driver.ProcessContext#adaptToProcessState(com.cyrarix.extensions.ewe.model.WorkflowProcess)
	 */
	@Override
	public void adaptToProcessState(WorkflowProcess aProcess) {
		// The state change is buffered in the thread's transaction context, with the instance's
		// knowledge base as commit handler, and reaches activeProcesses only at commit.
		CommitHandler chdl = (CommitHandler) aProcess.getWorkflowInstance().getKnowledgeBase();
		getProcessContext(chdl, CREATE).adaptToProcessState(aProcess);
	}

	@Override
	public WorkflowProcess getWorkflowProcess(TLID anID) {
		WorkflowProcess process;
		synchronized (this.lock) {
			process = this.processes.get(anID);
		}
		return process;
	}

	@Override
	public Collection<WorkflowProcess> getWorkflowProcesses() {
		// The returned collection is a copy of the map's values.
		Collection collection;
		synchronized (this.lock) {
			collection = new ArrayList(this.processes.values());
		}
		return collection;
	}

	@Override
	public synchronized Collection<WorkflowProcess> getActiveWorkflowProcesses() {
		// Return a copy of the active processes.
		HashSet set;
		synchronized (this.lock) {
			// The copy is a fresh modifiable HashSet, which
			// InternalProcessContext.getActiveWorkflowProcesses relies on when it adds and removes
			// its buffered changes.
			set = new HashSet(this.activeProcesses);
		}
		return set;
	}

	/**
	 * Returns an unmodifiable copy of the active processes of the workflow with the given id.
	 */
	public synchronized Collection<WorkflowProcess> getActiveWorkflowProcesses(String aWorkflowId) {
		Collection<WorkflowProcess> theProcesses;
		synchronized (this.lock) {
			theProcesses = new HashSet(this.activeProcesses);
		}

		Iterator theIt = theProcesses.iterator();
		while (theIt.hasNext()) {
			WorkflowProcess theProcess = (WorkflowProcess) theIt.next();
			// Only the workflow id is compared, so running processes of every version of that
			// workflow are kept.
			if (!theProcess.getModel().getId().equals(aWorkflowId)) {
				theIt.remove();
			}
		}
		return Collections.unmodifiableCollection(theProcesses);
	}

	@Override
	public WorkflowProcess createWorkflowProcess(WorkflowInstance wfi, String aWorkflowName) throws Exception {
		// Unlike adaptToProcessState, the commit handler here is the configured knowledge base,
		// not the instance's own.
		CommitHandler chdl = (CommitHandler) EWEConfiguration.getInstance().getKnowledgeBase();
		return getProcessContext(chdl, CREATE).createWorkflowProcess(wfi, aWorkflowName);
	}

	/**
	 * Class providing a subcontext for the process cache.
	 * 
	 * <p>
	 * Storing the information first in a local context will help
	 * <ul>
	 * <li>advanced access to state information</li>
	 * <li>rolling the driver cache back to the state at the beginning of the transaction</li>
	 * </ul>
	 * </p>
	 */
	private class InternalProcessContext implements ProcessContext, Committable {

		/**
		 * Processes created in this transaction, visible only through this context until commit
		 * copies them into processes.
		 */
		private Map<TLID, WorkflowProcess> internalProcesses = new HashMap<>();

		/**
		 * Processes that became running in this transaction and are not yet in the shared active
		 * set.
		 */
		private Collection<WorkflowProcess> internalNewActiveProcesses = new HashSet<>();

		/**
		 * Processes in the shared active set that stopped running in this transaction; with the
		 * set above it, this describes the pending change to activeProcesses.
		 */
		private Collection<WorkflowProcess> internalOldActiveProcesses = new HashSet<>();

		/**
		 * Creates a new {@link ProcessCache.InternalProcessContext}.
		 */
		public InternalProcessContext() {
			super();
		}

		/**
		 * @see com.cyrarix.extensions.ewe.driver.ProcessContext#adaptToProcessState(com.cyrarix.extensions.ewe.model.WorkflowProcess)
		 */
		@Override
		public synchronized void adaptToProcessState(WorkflowProcess aProcess) {
			synchronized (lock) {
				// The lock keeps the reads of activeProcesses consistent. Example: a shared-active
				// process that finishes goes into the old set. If it runs again before commit, it
				// is taken out of the old set but not added to the new one, since the shared set
				// already has it, leaving no pending change.
				if (aProcess.getState() == WorkflowProcess.STATE_RUNNING) {
					if (!activeProcesses.contains(aProcess) && !internalNewActiveProcesses.contains(aProcess)) {
						internalNewActiveProcesses.add(aProcess);
					}
					internalOldActiveProcesses.remove(aProcess);
				} else {
					internalNewActiveProcesses.remove(aProcess);
					if (activeProcesses.contains(aProcess)) {
						internalOldActiveProcesses.add(aProcess);
					}
				}
			}
		}

		@Override
		public WorkflowProcess getWorkflowProcess(TLID anId) {
			// Processes created in this transaction shadow the shared cache.
			if (internalProcesses.containsKey(anId)) {
				return internalProcesses.get(anId);
			}

			return ProcessCache.this.getWorkflowProcess(anId);
		}

		@Override
		public Collection<WorkflowProcess> getWorkflowProcesses() {
			// With no local creations, a copy of the shared values is returned directly.
			if (internalProcesses.isEmpty()) {
				return ProcessCache.this.getWorkflowProcesses();
			}

			Map<TLID, WorkflowProcess> theProcesses;
			synchronized (lock) {
				// The shared map is copied under the lock, then local processes are laid over it,
				// replacing any shared entry with the same id.
				theProcesses = new HashMap<>(processes);
			}
			theProcesses.putAll(internalProcesses);

			return theProcesses.values();
		}

		@Override
		public Collection<WorkflowProcess> getActiveWorkflowProcesses() {
			if (internalNewActiveProcesses.isEmpty() && internalOldActiveProcesses.isEmpty()) {
				return ProcessCache.this.getActiveWorkflowProcesses();
			}

			// Starts from a fresh copy of the shared active set, adds the newly running processes
			// and removes the stopped ones, leaving the shared set untouched.
			Collection<WorkflowProcess> theProcesses = ProcessCache.this.getActiveWorkflowProcesses();
			theProcesses.addAll(internalNewActiveProcesses);
			theProcesses.removeAll(internalOldActiveProcesses);
			return theProcesses;
		}

		@Override
		public WorkflowProcess createWorkflowProcess(WorkflowInstance wfi, String aWorkflowName)
				throws Exception {

			EWEWorkflow theWorkflow = EWEDriver.getWorkflowContext().getActiveWorkflow(aWorkflowName);

			WorkflowProcessEngineFactory theFactory = WorkflowProcessEngineFactory.getInstance();
			ObjectContext theObjectContext = theFactory.getContext(wfi);

			// The new process starts in STATE_RUNNING and stays local, counted as active, until
			// commit adds it to the shared collections.
			WorkflowProcess theProcess = ModelFactory.createProcess(wfi.tHandle().getObjectName(), -1L, WorkflowProcess.STATE_RUNNING, theWorkflow, null,
				theObjectContext);
			
			internalProcesses.put(theProcess.getInstanceId(), theProcess);
			internalNewActiveProcesses.add(theProcess);

			return theProcess;
		}

		@Override
		public boolean prepare(CommitContext aContext) {
			// A call from another thread is only logged here; prepare still succeeds.
			if (commitContext.get() != this) {
				Logger.warn("Prepare called in Wrong Thread", this);
			}
			return true;
		}
		
		@Override
		public boolean prepareDelete(CommitContext aContext) {
			if (commitContext.get() != this) {
				Logger.warn("Prepare called in wrong Thread", this);
			}
			return true;
		}
		
		@Override
		public boolean commit(CommitContext aContext) {
			if (commitContext.get() != this) {
				// In a foreign thread, commit refuses and merges nothing.
				Logger.warn("commit called in wrong Thread", this);
				return false;
			}

			synchronized (lock) {
				// New actives are added before stopped ones are removed. The local collections are
				// kept, and unbinding the thread lets the next getProcessContext call start a
				// fresh context.
				processes.putAll(internalProcesses);
				activeProcesses.addAll(internalNewActiveProcesses);
				activeProcesses.removeAll(internalOldActiveProcesses);
				setValue2CommitContext(null);
			}
			return true;
		}

		@Override
		public void complete(CommitContext aContext) {
			// nop
		}

		@Override
		public boolean rollback(CommitContext aContext) {
			Object currentContext = commitContext.get();
			// With no context bound, as after commit has unbound it, the merged changes are
			// reversed. With this context still bound nothing was merged, so the buffers are just
			// dropped.
			if (currentContext == null) {
				synchronized (lock) {
					processes.keySet().removeAll(internalProcesses.keySet());
					activeProcesses.removeAll(internalNewActiveProcesses);
					activeProcesses.addAll(internalOldActiveProcesses);
				}
			} else if (currentContext != this) {
				Logger.warn("rollback called in wrong Thread", this);
				return false;
			}

			// The buffers are released, so this context must not be used after rollback.
			internalProcesses = null;
			internalNewActiveProcesses = null;
			internalOldActiveProcesses = null;
			setValue2CommitContext(null);
			return true;
		}

		@Override
		public void init() {
			// nop
		}
	}
}
