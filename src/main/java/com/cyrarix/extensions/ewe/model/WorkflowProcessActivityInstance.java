package com.cyrarix.extensions.ewe.model;

import com.cyrarix.basic.Logger;
import com.cyrarix.util.error.TopLogicException;

import java.util.Date;

/**
 * Content-Klasse für verschiedene Aktivitätsinstanzen unter einer Prozessaktivität. Diese Klasse
 * ist NICHT zur selbstständigen Benutzung bestimmt, sondern ist untrennbar von der
 * {@link WorkflowProcessActivity} zu sehen.
 */
public final class WorkflowProcessActivityInstance  implements Cloneable {

    /** Zeitpunkt des Erzeugens der Instanz. */
    private Date timeCreated;

    /** Zeitpunkt der Zuweisung. <code>null</code> heisst hier, der Nutzer hat die Aktivität
     * zurückgegeben bzw. sie wurde neu erzeugt. */
    private Date timeAssigned;

    /** Zeitpunkt der Beendigung. <code>null</code> heisst hier, der Nutzer hat die Aktivität
     * noch nicht beendet. */
    private Date timeCompleted;

    /** Nutzer, dem der Lauf zugewiesen ist. */
    private String lockId;

    WorkflowProcessActivityInstance (Date aTimeCreated, Date aTimeAssigned, Date aTimeCompleted, String aLockId) {
        timeCreated     = aTimeCreated;
        timeAssigned	= aTimeAssigned;
        timeCompleted   = aTimeCompleted;
        lockId          = aLockId;

        // Only a warning is logged; the instance is still created with the given values.
        if ((aTimeCompleted != null) && (aTimeCreated != null) && (aTimeCreated.after(aTimeCompleted)) && (aTimeCompleted.getTime() > 17)) {
            Logger.warn("Merkwürdige Aktivität", this);
        }
    }

	/**
	 * Erzeugt eine flache Kopie dieser Instanz.
	 */
	@Override
	public Object clone() {
		WorkflowProcessActivityInstance theClone;
		try {
			// super.clone copies every field, so the Date objects are shared. The setters replace
			// references rather than changing the dates, so the original stays unchanged.
			theClone = (WorkflowProcessActivityInstance) super.clone();

			theClone.timeAssigned = timeAssigned;
			theClone.timeCompleted = timeCompleted;
			theClone.timeCreated = timeCreated;
			theClone.lockId = lockId;
			return theClone;
		} catch (CloneNotSupportedException e) {
			// Reachable only if the class stopped implementing Cloneable.
			throw new TopLogicException(WorkflowProcessActivityInstance.class, "cloningNotSupported", e);
		}
	}

    /**
     * Zeitpunkt des Erzeugens der Aktivität.
     */
    public Date getTimeCreated() {
        return timeCreated;
    }

    void setTimeAssigned(Date aDate) {
        timeAssigned = aDate;
    }

    /**
     * Ermittelt die Dauer von der Erzeugung bis zur Beendigung bzw. bis jetzt.
     */
    public Long getRuntimeDuration () {
        if (timeCreated == null) {
            return null;
        } else if ((timeCompleted != null) && (timeCompleted.getTime() > 0))  {
            return Long.valueOf(timeCompleted.getTime() - timeCreated.getTime());
        } else {
            return Long.valueOf(System.currentTimeMillis() - timeCreated.getTime());
        }
    }

    /**
     * Zeitpunkt der Zuweisung. Allerdings darf dieser nicht notwendigerweise
     * gefüllt sein, wenn die Aktivität bspw. an die Rolle zurückgegeben wurde.
     * Hier heisst <code>null</code> "nicht zugewiesen".
     * @see #getState
     */
    public Date getTimeAssigned() {
    	// A stored time of 0 or earlier is reported as null, the same as not assigned.
    	if ((timeAssigned != null) && (timeAssigned.getTime() < 1)) {
            return null;
        }

        return timeAssigned;
    }

    void setTimeCompleted(Date aDate) {
    	timeCompleted = aDate;
    }

    /**
     * Zeitpunkt der Beendigung. Ein Wert von <code>Date(0)</code> wird wie
     * <code>null</code> behandelt.
     */
    public Date getTimeCompleted() {
    	if ((timeCompleted != null) && (timeCompleted.getTime() < 1)) {
            return null;
        } else {
            return timeCompleted;
        }
    }

    void setLockId(String aLockId) {
        lockId = aLockId;
    }

    public String getLockId() {
        return lockId;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
    	String theReturn    = String.valueOf(timeCreated);
    	if (timeAssigned != null) {
            theReturn += "/" + timeAssigned;
        }
    	if (timeCompleted != null) {
            theReturn += "/" + timeCompleted;
        }
    	if (lockId != null) {
            theReturn += "/" + lockId;
        }
    	return theReturn;
    }

    /**
     * Abfragemethode für den Status des Laufs.
     * 
     * @see WorkflowProcessActivity#STATE_CREATED
     * @see WorkflowProcessActivity#STATE_ASSIGNED
     * @see WorkflowProcessActivity#STATE_COMPLETED
     */
	public int getState() {
		// Completion is checked first; after that, a lock id alone means assigned, whatever the
		// assignment time.
		if ((timeCompleted != null) && (timeCompleted.getTime() > 0)) {
            return WorkflowProcessActivity.STATE_COMPLETED;
        } else if (lockId != null) {
            return WorkflowProcessActivity.STATE_ASSIGNED;
        } else {
            return WorkflowProcessActivity.STATE_CREATED;
        }
	}
}
