package com.cyrarix.extensions.ewe.model;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.dsa.DataAccessException;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.engine.WorkflowProcessEngineFactory;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.event.StateChangeEvent;
import com.cyrarix.extensions.ewe.model.event.WorkflowEvent;
import com.cyrarix.extensions.ewe.model.event.handler.DefaultWorkflowEventHandler;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.service.CommitHandler;
import com.cyrarix.knowledge.service.Committable;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.UpdateEvent;
import com.cyrarix.knowledge.service.UpdateListener;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model of a Workflow Instance.
 * <b>WARNING:</b> WorkflowProcess instances should be equal if their respective ids are equal.
 * 
 */
public final class WorkflowProcess implements Committable {
    /** Workflow Processes States */
    public static final int STATE_RUNNING = 0;

    public static final int STATE_COMPLETED = 1;

    public static final int STATE_ABORTED = 2;

    public static final int STATE_STOPPED = 3;
    
    /** Modes used by adding to agenda. */
    public static final int MODE_ADD_TO_AGENDA_STANDARD = 1;
    /**
     * These select the engine query used by addToAgenda; any other value makes it throw
     * IllegalArgumentException.
     */
    public static final int MODE_ADD_TO_AGENDA_ABS_TIMEOUT = 2;
    public static final int MODE_ADD_TO_AGENDA_REL_TIMEOUT = 3;
    public static final int MODE_ADD_TO_AGENDA_FATAL = 4;
    
    /** Id of the according wraped instance. */
    private TLID wfiId;

    /** Id of this Instance */
    private long id;

    /** State of this instance. See WorkflowProcess.STATE ...*/
    private int state;

    /** The EWEWorkflow this Workflow Instance is based on. */
    private EWEWorkflow model;
    
    /** The objects for this WorkflowInstance */
    private ObjectContext context;
    
    /** The engine managing the workflow. */
    private WeakReference<WorkflowProcessEngine> engine;

    private WorkflowInstance wfInstance;
    
    /** The bps to the bpas */
    private Map<String, WorkflowProcessActivity> agenda = new HashMap<String, WorkflowProcessActivity>();

    /** The lock of this instance. */
    protected Object lockContext;

    /** The transient state of this instance. */
    private TransientState transientState;

    /** Flag, indicating, whether this object is locked. */
    private boolean locked = false;

    /**
     * Sets the id only if it has not been set before.
     * 
     * @param anId the id to set
     */
    public boolean initId(long anId){
        // A negative id means unassigned. The constructor sets id directly, so initId only takes
        // effect for processes constructed with a negative id.
        if(id<0){
            id = anId;
            return true;
        }
        else{
            return false;
        }
    }

    public TLID getInstanceId() {
        return wfiId;
    }

    /**
     * The instance id of this workflowprocess.
     * 
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Set the state of this process to a new state. Sends state change events to super and subprocesses
     * and adapts liveliness of contained activities.
     * 
     * @param aState
     *        the state to set
     */
    public void setState(int aState) {
        if (getState() != aState) {
            // lock workflow
            lock();
            // set state
            transientState.transientState = aState;
            
            // adapt process ressources
            EWEDriver.getProcessContext().adaptToProcessState(this);
            
            StateChangeEvent theEvent = new StateChangeEvent(this, "Changed state to " + aState, aState);
            
            // Sending the event to subprocesses
            sendEventToSubprocesses(theEvent);

            // Sending the event to superprocess.
            sendEventToSuperprocess(theEvent);
        }
    }

    public int getState() {
        if(hasLocked(getCommitContext())){
            return transientState.transientState;
        }
        else{
            return state;
        }
    }

    /**
     * Gets the superprocess of this process. <code>hasSuperprocess()</code> can be used to check whether
     * this process has a superprocess.
     * 
     * @return the superprocess of this process.
     */
    WorkflowProcess getSuperprocess() {
        if (hasSuperprocess()) {
            return getWorkflowInstance().getSuperprocessWorkflowInstance().getWorkflowProcess();
        }
        else {
            return null;
        }
    }

    /**
     * Checks if this process has a superprocess.
     * 
     * @return <code>true</code> if this process has a superprocess, <code>false</code> otherwise.
     */
    boolean hasSuperprocess() {
        if (getWorkflowInstance().getSuperprocessWorkflowInstance() != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets a list of this workflowProcess's subprocesses.
     * 
     * @return all subprocesses of this workflowProcess
     */
    Set<WorkflowProcess> getSubprocesses() {
        List<WorkflowInstance> theSubInstances = getWorkflowInstance().getSubprocessWorkflowInstances();
        Set<WorkflowProcess> theReturn = new HashSet<>(theSubInstances.size());
        for (WorkflowInstance theWFI : theSubInstances) {
            theReturn.add(theWFI.getWorkflowProcess());
        }
        return theReturn;
    }

    /**
     * Checks if this process has subprocesses.
     * 
     * @return <code>true</code> if this process has subprocesses, <code>false</code> otherwise.
     */
    boolean hasSubprocesses() {
        return !(getSubprocesses().isEmpty());
    }

    /**
     * Sends the giving event to the superprocess of this one.
     * 
     * @param anEvent
     *        the event to send
     */
    protected void sendEventToSuperprocess(WorkflowEvent anEvent) {
        if (hasSuperprocess()) {
            sendEvent(getSuperprocess(), anEvent);
        }
    }

    /**
     * Sends the giving event to all subprocesses.
     * 
     * @param anEvent
     *        the Event to send
     */
    protected void sendEventToSubprocesses(WorkflowEvent anEvent) {
        Iterator<WorkflowProcess> theIt = getSubprocesses().iterator();
        while (theIt.hasNext()) {
            WorkflowProcess theSubprocess = theIt.next();
	            sendEvent(theSubprocess, anEvent);
        }
    }

    /**
     * Sends the given event to the reciever.
     * 
     * @param aReciever
     *        the ractipient of the event
     * @param anEvent
     *        the event to send
     */
    protected void sendEvent(WorkflowProcess aReciever, WorkflowEvent anEvent) {
        try {
            int theRecieverState = aReciever.getState();
            // Completed and aborted receivers are skipped because recieveEvent would throw
            // IllegalStateException for them. Exceptions are logged per receiver, so one failure
            // does not stop delivery to the remaining subprocesses.
            if (theRecieverState != STATE_COMPLETED && theRecieverState != STATE_ABORTED) {
                aReciever.recieveEvent(anEvent);
            }
        }
        catch (Exception e) {
        	Logger.warn("Caught exception from reciever ",e, this);
        }
    }

    /**
     * Recieves the giving event.
     * 
     * @param aRecievedEvent
     *        the recieved event.
     * 
     * @throws IllegalArgumentException
     *         if the event is null.
     * @throws IllegalStateException
     *         if the event is non null, but this workflow process can not recieve events.
     */
    protected void recieveEvent(WorkflowEvent aRecievedEvent) throws IllegalArgumentException, IllegalStateException {
        if (aRecievedEvent == null) {
            throw new IllegalArgumentException("Recieved null event!");
        }
        else if (getState() == STATE_COMPLETED || getState() == STATE_ABORTED) {
            throw new IllegalStateException("Recieved state chance event!");
        }
        else {
            if (aRecievedEvent instanceof StateChangeEvent) {
                StateChangeEventHandler.getInstance().handleEvent(this, aRecievedEvent);
            }
            else {
                DefaultWorkflowEventHandler.getInstance().handleEvent(this, aRecievedEvent);
            }
        }
    }

    /**
     * Returns the Model-Workflow for this instance.
     * 
     * @return the Workflow for this instance
     */
    public EWEWorkflow getModel() {
        return model;
    }
    
    private ObjectContext getContext(){
        return context;
    }

    public WorkflowProcessEngine getEngine() {
        WorkflowProcessEngine theEngine = null;
        // The engine is held weakly. Once it is collected, a new one is obtained from the factory
        // and cached again.
        if (engine != null) {
            theEngine = engine.get();
        }
        if (theEngine == null) {
            WorkflowProcessEngineFactory theFactory = WorkflowProcessEngineFactory.getInstance();
            theEngine = theFactory.getEngine(this, getContext());
            engine = new WeakReference<>(theEngine);
        }
        return theEngine;
    }

    /**
     * Adds the next activities to the agenda of this instance based on the according workflow model.
     * 
     * @param aCompletedActivity
     *        The id of the completed activity
     * @param aMode
     *        The mode the workflow engine should use. 
     * 
     * @return the number jobs added.
     */
    public int addToAgenda(String aCompletedActivity, int aMode) {
        // The lock is taken before the state check, so even a -1 return leaves this process
        // enlisted in the current commit. Any state other than running gives -1.
        lock();
        if (getState() != STATE_RUNNING) {
            return -1;
        }
        Collection<String> theActivityIds = null;
        switch (aMode) {
            case MODE_ADD_TO_AGENDA_STANDARD :
                // Standard mode merges the generally runnable activities with those enabled by the
                // completed activity. The HashSet drops duplicates, so an activity found by both
                // queries is added once.
                theActivityIds = new HashSet<>(getEngine().getRunnableActivities());
                if (aCompletedActivity != null) {
                    theActivityIds
                            .addAll(getEngine().getRunnableActivities(aCompletedActivity));
                }
                break;
            case MODE_ADD_TO_AGENDA_ABS_TIMEOUT :
                theActivityIds = getEngine().getAbsTimeoutActivities(aCompletedActivity);
                break;
            case MODE_ADD_TO_AGENDA_REL_TIMEOUT :
                theActivityIds = getEngine().getRelTimeoutActivities(aCompletedActivity);
                break;
            case MODE_ADD_TO_AGENDA_FATAL :
                theActivityIds = getEngine().getFatalActivities(aCompletedActivity);
                break;
            default :
                throw new IllegalArgumentException("Invalid mode: " + aMode);
        }
        
        addActivities(theActivityIds, aCompletedActivity);
        // This may switch the process to completed within the same transaction.
        checkCompleted();
        // This counts the ids returned by the engine, including ids that addActivities skipped
        // because the model has no such activity.
        return theActivityIds.size();
    }

    private void addActivities(Collection<String> theActivityIds, String aCompletedActivity) {
        for (String theActivityId : theActivityIds) {
            WorkflowProcessActivity theProcessActivity = getAgendaMap().get(theActivityId);
            if (theProcessActivity == null) {
	                // model in static context
	                Activity theActivity = model.getActivities().get(theActivityId);
	                if (theActivity != null) {
	                    theProcessActivity = ModelFactory.createProcessActivity(theActivity, 0,
	                            WorkflowProcessActivity.STATE_PENDING, new HashSet<String>(), null, this);
	                    addActivity(theProcessActivity);
	                }
	                else {
	                    // Unknown ids are logged and skipped; the remaining ids are still
	                    // processed.
	                    Logger.error("EWE: The transition rules indicated a non-existing activity (" + theActivityId
	                            + ") as next activity.", this);
	                    continue;
	                }
            }

            // An activity is marked created only when getCount() equals the number of instances it
            // already holds; otherwise it is left unchanged.
            if (theProcessActivity.getCount() == theProcessActivity.getInstances().size()) {
                theProcessActivity.setCreated(aCompletedActivity);
            }
        }
    }

    private boolean checkCompleted() {
        boolean theResult = true;
        for (WorkflowProcessActivity theWPA : getAgendaMap().values()) {
            if (!theWPA.isCompleted()) {
                theResult = false;
            }
        }
        // With an empty agenda nothing is open, so the process is marked completed.
        if (theResult) {
            setState(STATE_COMPLETED);
        }
        return theResult;
    }

    /**
     * Gets the "to do" list for this process instance.
     * @return The list of activities (live or not) that are parts of this process.
     */
    public Collection<WorkflowProcessActivity> getAgenda() {
        return Collections.unmodifiableCollection(getAgendaMap().values());
    }
    
    private Map<String,WorkflowProcessActivity> getAgendaMap(){
        Map<String, WorkflowProcessActivity> theAgenda;
        // Contexts are compared by identity. Callers in another context, or in none, keep seeing
        // the committed map while this process is locked.
        if(hasLocked(getCommitContext())){
            theAgenda = transientState.transientAgenda;
        }
        else{
            theAgenda = agenda;
        }
        return theAgenda;
    }

    /**
     * Get the creator of this process.
     * 
     * @return The creator's LockId.
     */
    public String getCreator() {
        // This requires an agenda entry "StartActivity" with at least one instance; otherwise it
        // throws. getTimeCreated has the same precondition.
        return getActivity("StartActivity")
                .getInstances().get(0).getLockId();
    }

    /**
     * Gets the point in time, this instance has been created.
     * 
     * @return the point in time of creation.
     */
    public Date getTimeCreated() {
        return getActivity("StartActivity")
                .getInstances().get(0).getTimeCreated();
    }

    /**
     * Gets the runtime duration of this process. Cumulates the runtime durations of all activities. 
     * 
     * @return The runtime duration of this activity. If no information is given <code>null</code> will be returned.
     */
    public Long getRuntimeDuration() {
        // This reads the committed state. For a running process it returns wall time since
        // creation: created at 1000 ms, now 4500 ms, gives 3500. Otherwise it returns the sum of
        // the durations the activities report, or null if none reports one.
        if (state == STATE_RUNNING) {
             return (System.currentTimeMillis() - getTimeCreated().getTime());
        }
        long theReturn = 0;
        boolean theCheck = false;
        for (WorkflowProcessActivity theActivity : getAgenda()) {
            Long theTime = theActivity.getRuntimeDuration();
            if (theTime != null) {
                theReturn += theTime.longValue();
                theCheck = true;
            }
        }
        return theCheck ? Long.valueOf(theReturn) : null;
    }

	public WorkflowInstance getWorkflowInstance() {
		if (wfInstance == null) {
			wfInstance = WorkflowInstance.getWorkflowInstance(wfiId);
		}
		return wfInstance;
	}

    /**
     * Aborts this process.
     * 
     * @return <code>true</code> if process has been aborted, <code>false</code> otherwise.
     * @exception EWEException
     *            the exception, thrown by abort activity.
     */
    public synchronized boolean abort() throws EWEException {
        if (!(getState() == STATE_RUNNING || getState() == STATE_STOPPED)) {
            return false;
        }

        // If the model defines an abort activity, it is added and executed before the state
        // changes. It therefore runs while the process is still running or stopped. An
        // EWEException from executing it propagates and leaves the state unchanged.
        Activity theAbortActivity = model.getActivities().get("AbortActivity");
        if (theAbortActivity != null) {
            WorkflowProcessActivity theProcessActivity = ModelFactory
                    .createProcessActivity(theAbortActivity, 0, WorkflowProcessActivity.STATE_PENDING,
                            new HashSet<String>(), null, this);
            addActivity(theProcessActivity);
            theProcessActivity.setCreated(null);
            EWEDriver.getInstance().executeAutoActivity(new WorklistEntry(theProcessActivity));
        }
        setState(STATE_ABORTED);

        return true;
    }

    /**
     * Stops this Process.
     * 
     * @return <code>true</code> if instance has been stopped.
     */
    public synchronized boolean stop() {
        // Only a running process can be stopped.
        if (getState() != STATE_RUNNING) {
            return false;
        }
        setState(STATE_STOPPED);
        return true;
    }

    /**
     * Resumes this process.
     * 
     * @return <code>true</code> if instance has been resumed.
     */
    public boolean resume() {
        // Only a stopped process can be resumed.
        if (getState() != STATE_STOPPED) {
            return false;
        }
        setState(STATE_RUNNING);
        return true;
    }

    /**
     * Creates an Instance of this object.
     * 
     * @param aWfIId
     *        id of the according wrapped instance
     * @param anId
     *        id for this workflowinstance
     * @param aState
     *        the state to set
     * @param aModel
     *        the model
     * @param someProcessActivities
     *        the activities of this workflow's agenda
     * @param anObjectContext
     *        the objects for this workflow
     */
    WorkflowProcess(TLID aWfIId, long anId, int aState, EWEWorkflow aModel,
            Collection<WorkflowProcessActivity> someProcessActivities, ObjectContext anObjectContext) {
        wfiId = aWfIId;
        id = anId;
        state = aState;
        model = aModel;
        context = anObjectContext;
        // Each addActivity call locks, so constructing with activities registers the new process
        // in the current commit context. The activities go into the transient agenda and reach the
        // agenda field only on commit. A non-null object context is required here.
        if (someProcessActivities != null) {
            for (WorkflowProcessActivity theActivity : someProcessActivities) {
                addActivity(theActivity);
            }
        }
    }
    
    public void addActivity(WorkflowProcessActivity theProcessActivity){
    	addActivity(theProcessActivity, true);
    }

    /**
     * Adds this activity to the agenda.
     */
    public void addActivity(WorkflowProcessActivity aProcessActivity, boolean withLock) {
    	// Without the lock, the put goes to the committed agenda unless the current context
    	// already holds the lock. An entry with the same model id replaces the earlier one, both
    	// in the agenda and in the object context.
    	if (withLock)
    		lock();
        String theID = aProcessActivity.getModel().getId();
        getAgendaMap().put(theID,aProcessActivity);
        getContext().putObject(theID, aProcessActivity);
    }
    
    public WorkflowProcessActivity getActivity(String anActivityId) {
        return getAgendaMap().get(anActivityId);
    }
    
    public void updateTransientState(){
        if(transientState!=null){
            // This makes the transient agenda the same map object as the committed one, not a
            // copy, so later changes affect both.
            transientState.transientAgenda = agenda;
        }
    }

    /*
     * Committable methods
     */

    synchronized void lock() {
        // Locking is per commit context. If another context holds the lock this throws
        // DataAccessException, and if the current context already holds it nothing happens, so
        // repeated calls within one transaction are harmless. The first call registers this
        // process with the knowledge base as a committable and snapshots state and agenda into a
        // TransientState. From then on getState and the agenda read and write that snapshot until
        // commit or rollback.
        KnowledgeBase kb = kb();
        Object theContext = KBUtils.createCommitContext(kb);
        
        if (isLocked(theContext)) {
            throw new DataAccessException("Object already locked.");
        }
        
        if(!hasLocked(theContext)){
            CommitHandler theHandler = (CommitHandler) kb;
            theHandler.addCommittable(this);
            locked=true;
            lockContext=theContext;
            transientState = new TransientState();
        }
    }

    private synchronized boolean isLocked(Object aContext) {
        // The lock context is compared by identity.
        return (locked && lockContext!=aContext);
    }

    private boolean hasLocked(Object aContext) {
        return (locked && lockContext==aContext);
    }

    public boolean prepare(CommitContext aContext) {
        // store irrelevant, since the whole process will stored when context is committed.
        return true;
    }

    public boolean prepareDelete(CommitContext aContext) {
        return true;
    }

    /**
     * Order matters: activities update their own global state first, then the transient state and
     * agenda are copied into the fields that PersistencyManager stores. The finally block releases
     * the lock whether storing succeeded or not. On failure only the state field is set back to
     * its pre-commit value.
     */
    public synchronized boolean commit(CommitContext aContext) {
        int theOldState = state;
        try{
            for (WorkflowProcessActivity theWFA : getAgenda()) {
                theWFA.updateGlobalStateTriggerdFromProcess();
            }
            transientState.updateGlobalState();
            PersistencyManager.storeProcess(aContext.getConnection(), this);
            return true;
        }
        catch(Exception e){
            Logger.warn("Failed to commit process.",e,WorkflowProcess.class);
            state=theOldState;
            return false;
        }
        finally{
            locked=false;
            lockContext=null;
            transientState=null;
        }
    }

    /**
     * The listener is one-shot. On the first update notification it triggers the auto executor for
     * this process and then unregisters itself.
     */
    public void complete(CommitContext aContext) {
        // trigger start of auto activities.
        kb().addUpdateListener(new TriggerAutoExecutor());
    }

    class TriggerAutoExecutor implements UpdateListener{
        @Override
        public void notifyUpdate(KnowledgeBase sender, UpdateEvent event) {
            WorkflowProcess.this.triggerAutoExecutor();
            sender.removeUpdateListener(this);
        }
    }
    
    void triggerAutoExecutor(){
        EWEDriver.getInstance().triggerAutoExecutor(WorkflowProcess.this);
    }

    public synchronized boolean rollback(CommitContext aContext) {
        // Only the lock owner's context releases the lock; any other context just logs. The method
        // always returns true.
        if(hasLocked(aContext)){
            locked=false;
            lockContext=null;
            transientState=null;
        }
        else{
        	Logger.debug("Attempt to ollback without proper lock.",this);
        }
        return true;
    }
    
    private Object getCommitContext(){
        return KBUtils.getCurrentContext(kb());
    }
    
    private KnowledgeBase kb(){
        return EWEConfiguration.getInstance().getKnowledgeBase();
    }

    private class TransientState{
        private int transientState;
        private Map<String,WorkflowProcessActivity> transientAgenda;

        TransientState(){
            transientState = state;
            // This is a shallow copy. The map is new, but the activities are shared with the
            // committed agenda, so a rollback does not undo changes made to an activity itself.
            transientAgenda = new HashMap<String, WorkflowProcessActivity>(agenda);
        }

        private void updateGlobalState() {
            state=transientState;
            agenda=transientAgenda;
        }
    }

}
