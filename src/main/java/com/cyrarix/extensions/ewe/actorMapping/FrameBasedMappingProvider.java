package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This {@link MappingProvider} provides access to the actor-domain defined in a workflow instance.
 */
public class FrameBasedMappingProvider extends AbstractFrameBasedMappingProvider implements MappingProvider {

	/**
	 * Frame ids are strings. "0" is the bottom frame (no access) and "9" the top frame (unlimited
	 * access), as the setters below use them.
	 */
	public static final String MAPPING_FRAME_MIN = "0";
	public static final String MAPPING_FRAME_HIGH = "1";
	public static final String MAPPING_FRAME_MAX = "9";
	
	/**
	 * Separates frame and id within an entry: "9@p1" is id "p1" in frame "9".
	 */
	public static final char MAPPING_PRIORITY_SEPARATOR = '@';

	/**
	 * Typd of the data-object whose participants are to be found
	 */
	WorkflowInstance base;

	/**
	 * Wrapper that holds all data mapping between actors and workflows
	 */
	WorkflowInstance.MappingHolder mappingHolder;

	/**
	 * Identifies the actor whose participants are to be found.
	 */
	String actorId;

	/**
	 * Creates a MappingProvider for user or role mapping.
	 * 
	 * @param aWFI
	 *        Type of the data-object whose participants are to be found
	 * @param aMappingHolder
	 *        Holder of mapping informations between actors and users/roles/groups
     * @param anActorId
     *        Identifies the actor whose participants are to be found.
	 */
    public FrameBasedMappingProvider(WorkflowInstance aWFI, WorkflowInstance.MappingHolder aMappingHolder,
            String anActorId) {
			super(aWFI, anActorId);

			// These fields hide the superclass fields of the same names. Both copies get the same
			// workflow and actor, so inherited methods use the same stored attribute.
			base = aWFI;
			mappingHolder = aMappingHolder;
			actorId = anActorId;
	}

	/**
	 * Returns the persons mapped to the top frame of the actor this provider is responsible for.
	 */
	public Set<Person> getMappedPersons() {
		
		// Reads only the top frame from the holder, not the stored attribute string.
		String thePersonString = mappingHolder.getActorMap(actorId).getTopPersons();
		String[] thePersonIds = StringServices.toArray(thePersonString);
		
		// A null id list gives an empty set.
		if (thePersonIds == null) {
			return Collections.emptySet();
		} else {
			PersonManager thePM = PersonManager.getManager();
			Set<Person> theResult = new HashSet<>();
			
            for (int i = 0; i < thePersonIds.length; i++) {
				theResult.add(thePM.getPersonByName(thePersonIds[i]));
			}
            
            return theResult;
		}
	}

	/**
	 * Setter for participant access type. This setter stores the person and
	 * roles in the same couple with the given access types.
	 * 
	 * @param anAccess
	 *            The type of participant access (e.g. read or write)
	 * @param somePersons
	 *            The csv-list including all user to be stored with resources
	 * @param someRoles
	 *            The csv-list including all roles to be stored with resritces
	 */
	public synchronized void updateParticipantAccessAndMappingHolder(String anAccess, String somePersons, String someRoles) {
		// Order: add new entries, drop holder entries missing from the input, then write the
		// holder state back to the workflow attribute.
		WorkflowInstance.ActorMappingHolder theAMH = mappingHolder.getActorMap(actorId);
		theAMH.setAccess(anAccess);

		//save all prepared mapping information to the mapping-Holder
		Collection thePersons = StringServices.toList(somePersons, ',');
		Collection theRoles = StringServices.toList(someRoles, ',');
		String[] thePerson;
		String[] theRole;

		// A null list is treated as empty, which removes every existing entry in the pruning loops
		// below.
		if (thePersons == null) {
			thePersons = Collections.EMPTY_LIST;
		}
		if (theRoles == null) {
			theRoles = Collections.EMPTY_LIST;
		}

		for (Iterator theIt = thePersons.iterator(); theIt.hasNext();) {
			String theMapping = (String) theIt.next();
			// An entry without '@' goes to the bottom frame: "p2" becomes {"0", "p2"}.
			if (theMapping.indexOf(MAPPING_PRIORITY_SEPARATOR) >= 0) {
				thePerson = StringServices.toArray(theMapping, MAPPING_PRIORITY_SEPARATOR);
			} else {
				thePerson = new String[] {MAPPING_FRAME_MIN, theMapping};
			}
			// Ids already in the holder keep their current frame; the frame given in the input is
			// ignored for them.
			if (!theAMH.getPersons().containsKey(thePerson[1])) {
				mappingHolder.setPerson(actorId, thePerson[1], thePerson[0]);
			}
		}

		for (Iterator theIt = theRoles.iterator(); theIt.hasNext();) {
			String theMapping = (String) theIt.next();
			if (theMapping.indexOf(MAPPING_PRIORITY_SEPARATOR) >= 0) {
				theRole = StringServices.toArray(theMapping, MAPPING_PRIORITY_SEPARATOR);
			} else {
				theRole = new String[] {MAPPING_FRAME_MIN, theMapping};
			}
			if (!theAMH.getRoles().containsKey(theRole[1])) {
				mappingHolder.setRole(actorId, theRole[1], theRole[0]);
			}
		}

		//clear unused mapping information and remove it from the mapping-Holder
		for (Iterator theIt = theAMH.getPersons().entrySet().iterator(); theIt.hasNext();) {
			Map.Entry theEntry = (Map.Entry) theIt.next();
			boolean toRemove = true;
			for (Iterator theIt2 = thePersons.iterator(); theIt2.hasNext();) {
				String theElement = (String) theIt2.next();
				thePerson = StringServices.toArray(theElement, MAPPING_PRIORITY_SEPARATOR);
				// A plain id splits into one part and "9@p1" into two; the id is part 0 or part 1
				// accordingly.
				String thePersonId = (thePerson.length == 1) ? thePerson[0] : thePerson[1];
				if (thePersonId.equals(theEntry.getKey())) {
					toRemove = false;
					break;
				}
			}
			if (toRemove) {
				// Removing through the iterator lets the holder's map be pruned while it is
				// iterated.
				theIt.remove();
			}
		}

		for (Iterator theIt = theAMH.getRoles().entrySet().iterator(); theIt.hasNext();) {
			Map.Entry theEntry = (Map.Entry) theIt.next();
			boolean toRemove = true;
			for (Iterator theIt2 = theRoles.iterator(); theIt2.hasNext();) {
				String theElement = (String) theIt2.next();
				theRole = StringServices.toArray(theElement, MAPPING_PRIORITY_SEPARATOR);
				String theRoleId = (theRole.length == 1) ? theRole[0] : theRole[1];
				if (theRoleId.equals(theEntry.getKey())) {
					toRemove = false;
					break;
				}
			}
			if (toRemove) {
				theIt.remove();
			}
		}
		// Access, persons and roles are read back from the holder so the stored string matches its
		// state.
		super.setParticipantAccessAndMapping(mappingHolder.getAccessString(actorId), mappingHolder.getPersonMappingString(actorId), mappingHolder.getRoleMappingString(actorId));
	}

	/**
	 * Set a person directly to top-level frame which is for unlimited access.
	 */
	public void setPersonToTopFrame(String aPersonId) {
		mappingHolder.setPerson(actorId, aPersonId, MAPPING_FRAME_MAX);
		updateActorMapping();
	}

	public void setSinglePersonToTopFrame(String aPersonId) {
		mappingHolder.setPerson(actorId, aPersonId, MAPPING_FRAME_MAX);
		// Every other top-frame person is moved to the bottom frame, leaving aPersonId alone at
		// the top. Each move writes the mapping, and it is written once more at the end.
		for (Iterator theIt = mappingHolder.getActorMap(actorId).getTopPersonCollection().iterator(); theIt.hasNext();) {
			String theId = (String) theIt.next();
			if (!aPersonId.equals(theId)) {
				setPersonToBottomFrame(theId);
			}
		}
		updateActorMapping();
	}

	public void setPersonsToTopFrame(String[] somePersonIds) {
		// setAllToBottom runs before the given ids are raised, so each listed id ends up in the
		// top frame.
		mappingHolder.setAllToBottom(actorId);
		for (int i = 0; i < somePersonIds.length; i++) {
			String theId = somePersonIds[i];
			mappingHolder.setPerson(actorId, theId, MAPPING_FRAME_MAX);
		}
		updateActorMapping();
	}

	/**
	 * Keeps the stored access part; only the persons and roles parts are rewritten from the
	 * holder.
	 */
	private void updateActorMapping() {
		super.setParticipantMapping(mappingHolder.getPersonMappingString(actorId),
				mappingHolder.getRoleMappingString(actorId));
	}

	/**
	 * Set a person directly to bottom-level frame which is for no access.
	 */
	public void setPersonToBottomFrame(String aPersonId) {
		mappingHolder.setPerson(actorId, aPersonId, MAPPING_FRAME_MIN);
		updateActorMapping();
	}

	/**
	 * Set a person to a Frame of the mapping. If no people are mapped to this frame the frame looses his existence by
	 * automatically removing the depending values.
	 */
	public void setPersonToFrame(String aPersonId, String aFrameId) {
		mappingHolder.setPerson(actorId, aPersonId, aFrameId);
		updateActorMapping();
	}

	/**
	 * Set a role directly to top-level frame which is for unlimited access.
	 */
	public void setRoleToTopFrame(String aRoleId) {
		mappingHolder.setRole(actorId, aRoleId, MAPPING_FRAME_MAX);
		updateActorMapping();
	}

	/**
	 * Set a role directly to bottom-level frame which is for no access.
	 */
	public void setRoleToBottomFrame(String aRoleId) {
		mappingHolder.setRole(actorId, aRoleId, MAPPING_FRAME_MIN);
		updateActorMapping();
	}

	/**
	 * Set a role to a Frame of the mapping. If no roles are mapped to this frame the frame looses his existence by
	 * automatically removing the depending values.
	 */
	public void setRoleToFrame(String aRoleId, String aFrameId) {
		mappingHolder.setRole(actorId, aRoleId, aFrameId);
		updateActorMapping();
	}

	public String getAllPersonParticipantMapping() {
		return mappingHolder.getActorMap(actorId).getPersonsString();
	}

	public String getAllRoleParticipantMapping() {
		return mappingHolder.getActorMap(actorId).getRolesString();
	}

}
