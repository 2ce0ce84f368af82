package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.wrap.AbstractWorkflow;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This {@link AbstractFrameBasedMappingProvider} provides access to the actor-domain defined in
 * a workflow instance.
 * 
 * TODO: This is not the mapping provider but the mapping data storage. The mapping provider is
 * the {@link FrameBasedMappingProvider}.
 */
public abstract class AbstractFrameBasedMappingProvider {

	public static final char ENTRY_SEPARATOR = ',';

    /**
     * The stored attribute name is this prefix plus the actor id, e.g. actor "a1" is stored under
     * "_rm_a1".
     */
    protected static final String ACTOR_MAPPING_PREFIX = "_rm_";

    /**
     * Separates the three stored parts: access, persons and roles.
     */
    protected static final char ACTOR_MAPPING_SPLIT = ':';

    /**
	 * Type of the data-object whose participants are to be found.
	 */
	AbstractWorkflow base;

	/**
	 * Identifies the actor whose participants are to be found.
	 */
	String actorId;

	/**
	 * 
	 * @param aBase
	 *            Type of the data-object whose participants are to be found
	 * @param anActorId
	 *            Identifies the actor whose participants are to be found.
	 * 
	 */
	public AbstractFrameBasedMappingProvider(
		AbstractWorkflow aBase,
		String anActorId) {
			base = aBase;
			actorId = anActorId;
	}

	/**
	 * Returns the person mapping set in this providers workflow instance for the actor this
	 * provider is responsible for.
	 */
	private String getPersonParticipantMapping() {
		// Index 1 is the persons part; it is the empty string, never null, when nothing is stored.
		return getActorAccessAndMapping()[1];
	}

	/**
	 * Returns the persons stored in the person mapping of the actor this provider is
	 * responsible for.
	 */
	public Set<Person> getMappedPersons() {
		return csvToPersons(getPersonParticipantMapping());
	}

	/**
	 * Returns the persons concerning the given csv-mapping
	 * 
	 * @param aPersonParticipantMapping
	 *            CSV-String that lists complete identifiers of persons to be
	 *            found
	 * @return <code>Set</code> covering the persons represented by the
	 *         csv-String
	 */
	private Set<Person> csvToPersons(String aPersonParticipantMapping) {
		if (aPersonParticipantMapping == null) {
			return Collections.emptySet();
		} else {
			PersonManager thePM = PersonManager.getManager();
			Set<Person> theResult = new HashSet<>();
			// Entries are split on ','; the set drops repeated names.
			for (String theName : StringServices.toSet(aPersonParticipantMapping, ',')) {
				theResult.add(thePM.getPersonByName(theName));
			}
			return theResult;
		}
	}

	/**
	 * Returns an array holding access- and mappingconfiguration of the actor this providers workflow
	 * instance covers.
	 * 
	 * @return array holding acess- and mappingconfiguration(access,person,role)
	 */
	public String[] getActorAccessAndMapping() {
		// Always three entries, in the order access, persons, roles.
		String[] theResult = new String[3];

		String theMapping = (String) base.getValue(ACTOR_MAPPING_PREFIX + actorId);

		if (!StringServices.isEmpty(theMapping)) {
			// Splits at the first and the last ':'. "w:p1,p2:r1" gives {"w", "p1,p2", "r1"}; a ':'
			// between the two stays in the persons part.
			theResult[0] = theMapping.substring(0, theMapping.indexOf(ACTOR_MAPPING_SPLIT));
			theResult[1] = theMapping.substring(theMapping.indexOf(ACTOR_MAPPING_SPLIT) + 1, theMapping.lastIndexOf(ACTOR_MAPPING_SPLIT));
			theResult[2] = theMapping.substring(theMapping.lastIndexOf(ACTOR_MAPPING_SPLIT) + 1, theMapping.length());
		}

		// Parts left unset because no mapping is stored become "", so callers never see null.
		if (theResult[0] == null) {
			theResult[0] = "";
		}

		if (theResult[1] == null) {
			theResult[1] = "";
		}

		if (theResult[2] == null) {
			theResult[2] = "";
		}
		return theResult;
	}

	/**
	 * Returns the role mapping set in this providers workflow instance for the actor this
	 * provider is responsible for.
	 * @return csv-string holding a complete roles-string-identifier to mapp a
	 *         role with a resource
	 */
	public String getRoleParticipantMapping() {
		return getActorAccessAndMapping()[2];
	}

    /**
     * Getter for participant access type.
     * 
     * @return type the type of participant access (e.g. read or write)
     */
	public String getParticipantAccess() {
		String theAccess = getActorAccessAndMapping()[0];

		if (theAccess == null) {
			theAccess = "";
		}

		return theAccess;
	}

    /**
     * Setter for participant access type.
     * <p>
     * THis setter stores the person and roles in the same couple with the given access types.
     * <p>
     * 
     * @param somePersons the csv-list including all user to be mapped with resources
     * @param someRoles the csv-list of all roles to be mapped with resurces
     */
    public void setParticipantMapping(String somePersons, String someRoles) {
        // Keeps the stored access part and replaces persons and roles.
        setParticipantAccessAndMapping(getActorAccessAndMapping()[0], somePersons, someRoles);
    }

	/**
	 * Setter for participant access type.
	 * <p>
	 * THis setter stores the persons and roles in the same couple with the given access type.
	 * <p>
	 * 
	 * @param anAccess
	 *            the type of participant access (e.g. read or write)
	 */
	public void setParticipantAccess(String anAccess) {
        // Keeps the stored persons and roles and replaces only the access part; the stored value
        // is parsed once per part.
        setParticipantAccessAndMapping(anAccess, getActorAccessAndMapping()[1],
                getActorAccessAndMapping()[2]);
	}

	/**
	 * Stores the given triplet (access, persons, roles) adepted to the actor this
	 * provider is responsible for.
	 * 
	 * @param anAccessString holds the access type for resources
	 * @param somePersons holds a csv-string with all users to be mapped with resources
	 * @param someRoles holds a csv-string with all roles to be mapped with resources
	 */
    public void setParticipantAccessAndMapping(String anAccessString, String somePersons,
            String someRoles) {
		// Writes the format parsed by getActorAccessAndMapping; a null argument is stored as the
		// text "null".
		base.setValue(ACTOR_MAPPING_PREFIX + actorId, anAccessString + ACTOR_MAPPING_SPLIT + somePersons + ACTOR_MAPPING_SPLIT + someRoles);
	}

}
