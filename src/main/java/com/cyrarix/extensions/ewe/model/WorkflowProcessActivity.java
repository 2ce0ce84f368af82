package com.cyrarix.extensions.ewe.model;

import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.layout.WorkflowActivityResourceProvider;
import com.cyrarix.extensions.ewe.wrap.EWETimeoutTask;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.util.sched.Scheduler;
import com.cyrarix.util.sched.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Diese Klasse repräsentiert im eigentlichen Sinne eine Workflow-Prozess-Aktivität. Im
 * Unterschied dazu stellt Instance <em>einen Lauf</em> der Aktivität dar.
 */
public final class WorkflowProcessActivity {
    /**
     * Zeigt an, dass die Aktivität auf die Erfüllung ihrer Abhängigkeiten wartet.
     */
    public static final int STATE_PENDING = 3;

    /**
     * Zeigt an, dass die Aktivität gerade angelegt wurde.
     */
    public static final int STATE_CREATED = 0;

    /**
     * Zeigt an, dass die Zuweisung der Aktivität zu einem Nutzer erfolgt ist.
     */
    public static final int STATE_ASSIGNED = 1;

    /**
     * Zeigt an, dass die Aktivität abgenommen ist.
     */
    public static final int STATE_COMPLETED = 2;

    /** Modell der Aktivität */
    private Activity model;

    /** Wie oft wurde die Aktivität bereits angestossen? */
    private int count;

    /** Aktueller Status der Aktivität */
    private int state;

    /**
     * Instanzen, die die bislang {@link #count} Läufe der Aktivität repräsentieren.
     * Jedes Objekt repräsentiert Erzeugung, Zuweisung und Beendet.
     */
    private List<WorkflowProcessActivityInstance> instances = new ArrayList<>(1);

    /** Bereits erfüllte Abhängigkeiten der Aktivität */
    private Set<String> dependency;

    /** Der Prozess, in dem sich diese Instanz befindet */
    private WorkflowProcess process;

    /**
     * Falls ein globales Lock durch {@link #lock()} gesetzt wurde, enthält dieses Attribut
     * den Commit-Kontext, in dem die Datenbankmanipulationen kommittiert werden sollen.
     */
    private Object lockContext;

    /**
     * Falls ein globales Lock durch {@link #lock()} gesetzt wurde, beinhaltet dieses Attribut
     * einen durch {@link #updateGlobalStateTriggerdFromProcess()} übernommenen oder durch
     * {@link #rollbackGlobalStateTriggerdFromProcess()} verworfenen Status für die anderen Getter
     * mit dem Ziel, dort zur Laufzeit erzeugten Dateninhalt transient bereitzustellen.
     */
    private TransientState transientState;

    /** Ein Schalter, ob {@link #lock()} bereits ausgeführt wurde. */
    private boolean locked = false;

    /** Ein Schalter, ob von der Aktivität eine absolute Timeout-Task gestartet werden muss. */
    private boolean doStartAbsTimeoutTask;
    /** Ein Schalter, ob von der Aktivität eine relative Timeout-Task gestartet werden muss. */
    private boolean doStartRelTimeoutTask;

    /** Ein Schalter, ob von der Aktivität eine absolute Timeout-Task gestoppt werden muss. */
    private boolean doStopAbsTimeoutTask;
    /** Ein Schalter, ob von der Aktivität eine relative Timeout-Task gestoppt werden muss. */
    private boolean doStopRelTimeoutTask;
    
    // Konstruktoren

    /**
     * Erzeugt die Aktivität mit dem übergebenen Zustand.
     */
    WorkflowProcessActivity(Activity anActivity, int aCount, int aState, Set<String> someDependencies,
            List<WorkflowProcessActivityInstance> someInstances, WorkflowProcess aWorkflowProcess) {
        model       = anActivity;
        count       = aCount;
        state       = aState;
        dependency  = someDependencies;
        // A null set is replaced by an empty one, so later add, containsAll and the snapshot copy
        // never see null.
        if (dependency == null) {
            dependency  = new HashSet<>();
        }
        if (someInstances != null) {
            // The runs are copied into this object's own list, so later appends do not reach the
            // caller's list.
            instances.addAll(someInstances);
        }
        process = aWorkflowProcess;
    }

    /**
     * Setzt hier ein Lock auf den Prozess und die Aktivität selbst.
     * 
     * Das Lock soll solange bestehen, bis das Commit mit dem Commitcontext durchgeführt wurde.
     * <p>
     * Folgende Methoden setzen das Laufzeitlock:
     * </p>
     * <ul>
     * <li>{@link #setCreated(String)}</li>
     * <li>{@link #setAssigned(String)}</li>
     * <li>{@link #setUnassigned()}</li>
     * <li>{@link #setCompleted()}</li>
     * </ul>
     */
    private void lock() {
        // The process lock is requested on every call, even when this activity already holds its
        // lock in the current commit context.
        process.lock();
        // The first call in a commit context takes the snapshot. Repeated calls in the same
        // context keep working on it, so several setters add up before the commit.
        if (hasLocked()) {
            // Nur ein Laufzeitlock innerhalb eines Commitcontexts zu etablieren
        } else {
            // Commitcontext merken
            KnowledgeBase kb = EWEConfiguration.getInstance().getKnowledgeBase();
            lockContext = KBUtils.createCommitContext(kb);
            locked = true;

            // Kopien der Daten erstellen, auf denen bis zum Commit gearbeitet wird
            transientState = new TransientState();
            doStartAbsTimeoutTask = false;
            doStartRelTimeoutTask = false;

            doStopAbsTimeoutTask = false;
            doStopRelTimeoutTask = false;
        }
    }

    /**
     * Abfrage, ob das Laufzeitlock durch {@link #lock()} gesetzt wurde.
     * 
     * @return Wenn zugehöriges Commitcontext und aktuelles übereinstimmen, so wurde das Lock
     *         vorhin gesetzt.
     * @see #lock()
     */
    private boolean hasLocked() {
        // The contexts are compared by identity. A lock left over from another commit context
        // counts as not held, so the next lock() takes a fresh snapshot and drops the old
        // transient data.
        return locked && lockContext == getCommitContext();
    }

    /**
     * Liefert den aktuellen Commit-Kontext der Knowledge-Base.
     */
    private Object getCommitContext() {
        return KBUtils.getCurrentContext(EWEConfiguration.getInstance().getKnowledgeBase());
    }

    /**
     * Meta-Informationen dieser Aktivität.
     */
    public Activity getModel() {
        return model;
    }

    /**
     * Der Prozess, in dem diese Instanz registriert ist.
     */
    public WorkflowProcess getProcess() {
        return process;
    }

    /**
     * Anzahl der Abschlüsse der Aktivität. Während eines Laufzeitlocks wird der transiente Wert
     * geliefert.
     * 
     * @see #setCompleted()
     */
    public int getCount() {
        if (hasLocked()) {
            return transientState.transientCount;
        }
        return count;
    }

    /**
     * Zustand der Aktivität. Während eines Laufzeitlocks wird der transiente Wert geliefert.
     */
    public int getState() {
    	if (hasLocked()) {
            return transientState.transientState;
        } else {
            return state;
        }
    }

    /**
     * Abhängigkeiten der Aktivität.
     */
	public Set<String> getDependency() {
		// Read-only view for callers. Internally checkDependency changes the set returned by
		// getDependencyInternal.
		return Collections.unmodifiableSet(getDependencyInternal());
	}

	/**
	 * While locked, this returns the transient set itself, not a copy; changes made to it are
	 * committed with the rest.
	 */
	public Set<String> getDependencyInternal() {
        Set<String> theDependencies;
        if (hasLocked()) {
            theDependencies = transientState.transientDependencies;
        } else {
            theDependencies = dependency;
        }
        return theDependencies;
	}

    /**
     * Die {@link WorkflowProcessActivityInstance}s, d.h. die Instanzen (Läufe) der Aktivität.
     */
    public List<WorkflowProcessActivityInstance> getInstances() {
        if (hasLocked()) {
            // While locked, this is the transient list itself; appends go into the pending state.
            return transientState.transientInstances;
        } else {
            return instances;
        }
    }

    /**
     * Erzeugt einen neuen Lauf, sofern die Aktivität nicht bereits läuft und ihre
     * Abhängigkeiten erfüllt sind.
     * <p>
     * Diese Aktion verursacht immer ein Laufzeitlock!
     * </p>
     * 
     * @param aSourceActivityName
     *        Der Name der Bezugsaktivität, die den Abhängigkeiten hinzugefügt wird.
     * @see #checkDependency(String)
     * @see #lock()
     */

   void setCreated(String aSourceActivityName) {
        lock();

        // The lock is already taken here, so even a run that stays unchanged joins the current
        // commit context.
        if ((getState() == STATE_ASSIGNED) || (getState() == STATE_CREATED)) {
            // Eine laufende Aktivität bleibt unverändert.
            return;
        }

        // The source name is recorded in the transient dependencies whether or not the check
        // succeeds, so partial progress is kept until commit.
        boolean satisfied = checkDependency(aSourceActivityName);
        if (satisfied) {
            // Aktivität ist ihren Dependencies gerecht geworden
            transientState.transientInstances
                    .add(ModelFactory.createProcessActivityInstance(new Date(), null, null, null));
            transientState.transientState = STATE_CREATED;

            doStartAbsTimeoutTask = true;
            doStopAbsTimeoutTask = false;
            // The scheduler is updated right away; the flags are cleared afterwards, so a second
            // call does nothing.
            syncTimeoutTaskOnCommit();
        } else {
            // Aktivität ist ihren Dependencies noch nicht gerecht geworden, aber wenigstens
            // über den neuen Status informiert!
            transientState.transientState = STATE_PENDING;
        }
    }

    /**
     * Starts or stops the timeout tasks named by the flags, then clears all four flags. "lifetime"
     * is the absolute timeout and "logtime" the relative one. A start only happens when the model
     * has a performer for that kind.
     */
    void syncTimeoutTaskOnCommit() {
        if (doStartAbsTimeoutTask) {
            if (getModel().getAbsTOPerformer() != null) {
                startTimeoutTask("lifetime", getModel().getAbsTOPerformer().getTimeout());
            }
        }
        if (doStopAbsTimeoutTask) {
            stopTimeoutTask("lifetime");
        }

        if (doStartRelTimeoutTask) {
            if (getModel().getRelTOPerformer() != null) {
                startTimeoutTask("logtime", getModel().getRelTOPerformer().getTimeout());
            }
        }
        if (doStopRelTimeoutTask) {
            stopTimeoutTask("logtime");
        }
        doStartAbsTimeoutTask = false;
        doStartRelTimeoutTask = false;

        doStopAbsTimeoutTask = false;
        doStopRelTimeoutTask = false;
    }

	/**
     * Weist den aktuellen Lauf der Workflow-Aktivität dem übergebenen Bearbeiter zu.
     * <p>
     * Diese Aktion verursacht immer ein Laufzeitlock!
     * </p>
     * 
     * @param aLockId
     *            Name des Bearbeiters
     * @see #lock()
     */
	public boolean setAssigned(String aLockId) {
        lock();

        // Only a process in state 0 accepts a change. The lock is already held even when false is
        // returned.
        if (getProcess().getState() != WorkflowProcess.STATE_RUNNING) {
            return false;
        }

        // Inside the lock this is the cloned last run, so the committed run stays unchanged until
        // commit.
        WorkflowProcessActivityInstance theInstance = getLastInstance();
        theInstance.setTimeAssigned (new Date());
        theInstance.setLockId       (aLockId);
        transientState.transientState = STATE_ASSIGNED;

        doStartRelTimeoutTask = true;
        doStopRelTimeoutTask = false;
        syncTimeoutTaskOnCommit();

        return true;
    }
	
	/**
     * Hebt die Zuweisung des aktuellen Laufs der Workflow-Aktivität auf.
     * <p>
     * Diese Aktion verursacht immer ein Laufzeitlock!
     * </p>
     * @see #lock()
     */
	public boolean setUnassigned() {
        lock();

        if (getProcess().getState() != WorkflowProcess.STATE_RUNNING) {
            return false;
        }

        doStartRelTimeoutTask = false;
        doStopRelTimeoutTask = true;

        WorkflowProcessActivityInstance theInstance = getLastInstance();
        theInstance.setTimeAssigned (null);
        theInstance.setLockId       (null);
        transientState.transientState = STATE_CREATED;

        syncTimeoutTaskOnCommit();

        return true;
    }

    /**
     * Vergleicht den Bearbeiter der Zuweisung mit dem übergebenen Wert.
     * <p>
     * Diese Aktion verursacht <b>kein</b> Laufzeitlock!
     * </p>
     * 
     * @see #lock()
     */
    public boolean isAssigned(String aLockId) {
        WorkflowProcessActivityInstance theInstance = getLastInstance();
        int theState            = getState();

        String theLockID    = theInstance.getLockId();
        // A null id matches any assignee, but the run must still be assigned and carry a lock id.
        return (theState == STATE_ASSIGNED) && (theLockID != null) && ((aLockId == null) || theLockID.equals(aLockId));
    }

    /**
     * Gibt an, dass die aktuelle Aktivität komplett abgearbeitet wurde, und setzt ihre
     * erfüllten Abhängigkeiten zurück.
     * <p>
     * Diese Aktion verursacht immer ein Laufzeitlock!
     * </p>
     */
    public synchronized boolean setCompleted() {
        lock();

        // Keine Aktion, falls der Prozess nicht im Zustand 0 ist
        if (getProcess().getState() != WorkflowProcess.STATE_RUNNING) {
            return false;
        }

        // Keine Aktion, falls bereits abgeschlossen
        if (isCompleted()) {
            return false;
        }

        // These flags are not acted on in this method. Since update and rollback clear them, they
        // take effect only if syncTimeoutTaskOnCommit runs first within the same lock.
        doStartAbsTimeoutTask = true;
        doStopAbsTimeoutTask = false;

        doStartRelTimeoutTask = true;
        doStopRelTimeoutTask = false;

        WorkflowProcessActivityInstance theInstance = getLastInstance();
        theInstance.setTimeCompleted(new Date());
        // The count goes up once per completion; isCompleted above keeps a second completion from
        // counting twice.
        transientState.transientCount++;
        // The collected dependencies are cleared, so a later setCreated has to gather all required
        // sources again.
        transientState.transientDependencies.clear();
        transientState.transientState = STATE_COMPLETED;

        getProcess().getWorkflowInstance().touch();

        return true;
    }

    /**
     * Fragt, ob die Aktivität komplett abgearbeitet wurde (STATE_COMPLETED). Falls nicht, so ist
     * sie noch zu erledigen - andernfalls nicht mehr.
     */
    public boolean isCompleted() {
        return getState() == STATE_COMPLETED;
    }

    /**
     * Fragt, ob die Aktivität gerade aktiv ist.
     * @return <code>true</code> genau dann, wenn der Zustand gleich STATE_CREATED oder STATE_ASSIGNED ist.
     */
    public boolean isRunning() {
        int theState = getState();
        return (theState == STATE_CREATED) || (theState == STATE_ASSIGNED);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // This uses the committed fields and ignores any transient state.
        return model.getId() + "/Runs:" + count + "/State:" + state;
    }

    /**
     * Ermittelt die Dauer aller Läufe.
     */
    public Long getRuntimeDuration () {
        // Sums all runs; an open run is counted up to now. Null only when no run has a creation
        // time, for example when the list is empty.
        List<WorkflowProcessActivityInstance> theList = getInstances();
        long theResult      = 0;
        boolean theCheck    = false;

        Iterator<WorkflowProcessActivityInstance> theIt = theList.iterator();
        while (theIt.hasNext()) {
            WorkflowProcessActivityInstance theInstance = theIt.next();
            Long theRuntime = theInstance.getRuntimeDuration();
            if (theRuntime != null) {
                theCheck    = true;
                theResult  += theRuntime.longValue();
            }
        }

        return theCheck ? Long.valueOf(theResult) : null;
    }

    /**
     * Logischerweise gehört die jeweils letzte Instanz zum aktuellen Lauf.
     */
    public Date getTimeCreated() {
        return getLastInstance().getTimeCreated();
    }

    /**
     * Logischerweise gehört die jeweils letzte Instanz zum aktuellen Lauf.
     */
    public Date getTimeAssigned() {
        return getLastInstance().getTimeAssigned();
    }

    /**
     * Logischerweise gehört die jeweils letzte Instanz zum aktuellen Lauf.
     */
    public Date getTimeCompleted() {
        return getLastInstance().getTimeCompleted();
    }

    /**
     * Ermittelt die letzte Instanz (Lauf).
     */
    public WorkflowProcessActivityInstance getLastInstance() {
        List<WorkflowProcessActivityInstance> theInstances = getInstances();
        // Fails with IndexOutOfBoundsException when there are no runs.
        return theInstances.get(theInstances.size() - 1);
    }

    /**
     * Liefert, ob der Bearbeiter an diesem Prozess schon teilgenommen hat.
     * 
     * @param aLockId
     *        Der potentielle Bearbeiter, falls zuvor bereits an der Aktivität beteiligt.
     * @return Entweder <code>true</code>, wenn der Bearbeiter beteiligt ist, oder
     *         <code>false</code>, wenn nicht.
     */
    public boolean hasParticipated(String aLockId) {
        // The null check uses the committed field, while the loop below walks getInstances(),
        // which may be the transient list.
        if (aLockId == null || instances == null) {
            return false;
        } else {
            // Der Ersteller des Prozesses hat immer teilgenommen
            if (aLockId.equals(getProcess().getCreator())) {
                return true;
            }
            Iterator<WorkflowProcessActivityInstance> theIt = getInstances().iterator();
            while (theIt.hasNext()) {
                WorkflowProcessActivityInstance theInstance = theIt.next();
                if (aLockId.equals(theInstance.getLockId())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Verwaltet die Abhängigkeiten dieser Aktivität.
     *
     * @param anActivityName Name der Bezugsaktivität
     * @return Flag wird <code>true</code>, wenn die eigenen Abhängigkeiten hiernach komplett befriedigt sind.
     */
    private synchronized boolean checkDependency(String anActivityName) {
        // Satisfied when the collected names cover every name the model requires; an empty model
        // set is always satisfied. A null name only repeats the check.
        Set<String> theActivityDependencies = getModel().getDependency();
        Set<String> theDependency = getDependencyInternal();
        if (anActivityName != null) {
            theDependency.add(anActivityName);
        }
        return theDependency.containsAll(theActivityDependencies);
    }

    /**
     * Hilfsmethode, um einen Timeout zu starten.
     * 
     * @param aMode
     *            Kennzeichen für relative oder absolute Auslösung.
     * @param aTimeout
     *            Timeout als Zeitspanne in Minuten.
     */
    private void startTimeoutTask(String aMode, long aTimeout) {
        // This passes the committed count field rather than getCount(); while locked, that is the
        // value before pending changes.
        Task theTimeoutTask = EWETimeoutTask.create(getProcess().getWorkflowInstance(), getModel().getId(), count,
                aMode, new Date(System.currentTimeMillis() + 60000 * aTimeout));
        Scheduler.getSchedulerInstance().addTask(theTimeoutTask);
    }

    /**
     * Stoppt die Timeout-Task der Aktivität für den angegebenen Modus.
     */
    private void stopTimeoutTask(String aMode) {
        EWETimeoutTask theTask = getProcess().getWorkflowInstance().getTimeoutTask(getModel().getId(), aMode);
        if (theTask != null) {
            // The task is taken off the scheduler before its persistent object is deleted; if no
            // task exists for the mode, nothing happens.
            Scheduler.getSchedulerInstance().removeTask(theTask);
            theTask.deleteKnowledgeObject();
        }
    }

    /** 
     * Kommittiert den letzten transienten Zustand in den globalen Zustand und löst das Laufzeitlock auf.
     */
    void updateGlobalStateTriggerdFromProcess() {
        // Without a snapshot only the lock flags are reset and nothing is committed.
        if (transientState != null) {
            transientState.updateGlobalState();
        }
        transientState = null;
        locked = false;
        lockContext = null;

        doStartAbsTimeoutTask = false;
        doStartRelTimeoutTask = false;

        doStopAbsTimeoutTask = false;
        doStopRelTimeoutTask = false;
    }

    /**
     * Verwirft den letzten transienten Zustand und löst das Laufzeitlock auf.
     */
    void rollbackGlobalStateTriggerdFromProcess() {
        // Because only the last run was cloned and new runs exist only in the transient list,
        // dropping the snapshot leaves the committed runs untouched.
        transientState = null;
        locked = false;
        lockContext = null;
        
        doStartAbsTimeoutTask = false;
        doStartRelTimeoutTask = false;
        
        doStopAbsTimeoutTask = false;
        doStopRelTimeoutTask = false;
    }

    /**
     * Vergleicht zwei WorkflowProcessActivities. Der Vergleich wird zunächst über die
     * Beschriftung der Aktivität und ggfs. über das Erstelldatum durchgeführt.
     * 
     * @param aO
     *            Eine WorkflowProcessActivity, ansonsten wird -1 geliefert.
     */
    public int compareTo(Object aO) {
        if (aO instanceof WorkflowProcessActivity) {
            int result =
                WorkflowActivityResourceProvider.ACTIVITY_INSTANCE.getLabel(this).compareTo(
                    WorkflowActivityResourceProvider.ACTIVITY_INSTANCE.getLabel(aO));
            if (result == 0) {
                // Equal labels are ordered by the creation time of the last run; with no runs this
                // throws.
                result = getTimeCreated().compareTo(((WorkflowProcessActivity) aO).getTimeCreated());
            }
            return result;
        } else {
            // Any other argument gives -1, even when the arguments are swapped.
            return -1;
        }
    }

    /**
     * Datencontainer für die während eines Laufzeitlocks veränderten Daten.
     * 
     * Jede Veränderung hier setzt voraus, dass die Instanz dafür gesperrt ist.
     * 
     * @see #setCreated(String)
     * @see #setAssigned(String)
     * @see #setUnassigned()
     * @see #setCompleted()
     * @see #lock()
     */
    private class TransientState {

        /**
         * Hält den aktuellen Bearbeitungstatus (zur Laufzeit berechnet). Verwandt: Status der
         * WfProcessActivity.
         */
        private int transientState;

        /**
         * Wie oft wurde die Aktivität bereits angestossen? (zur Laufzeit berechnet). Verwandt:
         * Counter der WfProcessActivity.
         */
        private int transientCount;

        /**
         * Lokale Kopie dessen, was die Aktivität als Abhängigkeiten besitzt (zur Laufzeit
         * verändert).
         * 
         * @see WorkflowProcessActivity#dependency
         */
        private HashSet<String> transientDependencies;

        /**
         * Die {@link WorkflowProcessActivityInstance}-Liste zu dieser Aktivität (zur Laufzeit
         * verändert).
         */
        private List<WorkflowProcessActivityInstance> transientInstances;

        TransientState() {
            transientState = state;
            transientCount = count;
            transientDependencies = new HashSet<>(dependency);
            transientInstances = new ArrayList<>(instances);
            if (!transientInstances.isEmpty()) {
                int theLastIndex = transientInstances.size() - 1;
                // Only the last run is cloned, because the setters change only that one. Earlier
                // runs stay shared with the committed list.
                transientInstances.set(theLastIndex, (WorkflowProcessActivityInstance) transientInstances.get(theLastIndex)
                        .clone());
            }
        }

        private void updateGlobalState() {
            state = transientState;
            count = transientCount;
            // The lists and set are handed over, not copied, so the committed state now holds the
            // objects the snapshot changed.
            instances = transientInstances;
            dependency = transientDependencies;
        }
    }
}
