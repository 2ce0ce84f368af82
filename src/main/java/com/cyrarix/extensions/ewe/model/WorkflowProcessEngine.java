package com.cyrarix.extensions.ewe.model;

import com.cyrarix.extensions.ewe.engine.ObjectContext;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.List;

/**
 * Schnittstelle für "Wrapper" von Prozess-Engines.
 */
public interface WorkflowProcessEngine
{

    /** Die Konstruktoren-Argumente für die Engines. */
    public static final Class[] CONSTRUCTOR_ARGUMENT_TYPES = new Class[] { ByteArrayInputStream.class, ObjectContext.class };

    /** Liefert alle Namen der Aktivitäten, die laut EWE ausgeführt werden sollen.
     *  @return alle auszuführenden Aktivitäten. */
    Collection<String> getRunnableActivities();

    /**
	 * Liefert alle Aktivitäten, die "UNTER" anActivity im Prozess hängen und auf fatal gesetzt
	 * werden sollen.
	 * 
	 * @param anActivityID
	 *            Die <b>ID</b> (nicht der Name) der Aktivität, ab der der Baum nach unten
	 *            gewandert wird.
	 * @return die Namen der von anstehenden EWE-Änderungen betroffenen Aktivitäten.
	 */
    Collection<String> getFatalActivities(String anActivityID);

    /** Liefert alle Aktivitäten, die D I R E K T auf anActivity im Prozess folgen.
     * 
     * @param anActivityID
     *        Die <b>ID</b> (nicht der Name) der Aktivität, von der aus gesucht wird.
     * @return die Namen der von anstehenden EWE-Änderungen betroffenen Aktivitäten. */
    Collection<String> getRunnableActivities(String anActivityID);

    /** Liefert alle Aktivitäten, die mit anActivity DIREKT verlinkt sind.
     * 
     * @param anActivityID
     *        Die <b>ID</b> (nicht der Name) der Aktivität, von der aus gesucht wird.
     * @return die Namen der von anstehenden EWE-Änderungen betroffenen Aktivitäten. */
    Collection<String> getDefaultActivities(String anActivityID);

    /** Liefert alle Aktivitäten, die beim absoluten Timeout von anActivity gestartet werden.
     * 
     * @param anActivityID
     *        Die <b>ID</b> (nicht der Name) der Aktivität, von der aus gesucht wird.
     * @return die Namen der von anstehenden EWE-Änderungen betroffenen Aktivitäten. */
    Collection<String> getAbsTimeoutActivities(String anActivityID);

    /** Liefert alle Aktivitäten, die beim relativen Timeout von anActivity gestartet werden.
     * 
     * @param anActivityID
     *        Die <b>ID</b> (nicht der Name) der Aktivität, von der aus gesucht wird.
     * @return die Namen der von anstehenden EWE-Änderungen betroffenen Aktivitäten. */
    Collection<String> getRelTimeoutActivities(String anActivityID);

    /**
     * Ermittelt die mögliche Transition(en) bezogen auf eine startende Aktivität, ohne diese
     * durchzuführen.
     * 
     * @param aProcess
     *        Der Prozess, in dem gesucht wird.
     * @param anActivityID
     *        Die Aktivität, von der die Transitionen ausgehen.
     * @return Liste der möglichen Transitionen.
     */
    List<? extends TransitionPerformer> getPossibleTransitions(WorkflowProcess aProcess, Activity anActivityID);

    /**
     * Interface zum Vorbereiten und Ausführen einer Transition.
     */
    public interface TransitionPerformer {

        /**
         * Vorbereiten der Transition. Hier werden alle Überprüfungen
         * durchgeführt, ob die Transition möglich ist (Join).
         * 
         * @return TRUE, wenn die Transition durchgeführt werden kann, sonst FALSE.
         */
        boolean prepareTransition();

        /**
         * Gibt den Start der Transition zurück.
         */
        public Activity getSource();

        /**
         * Gibt den Zielknoten der Transition zurück.
         */
        public Activity getDestination();
    }
}
