package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;

import java.util.Set;

/**
 * Mapping provider for an actor that can be mapped to any registered user.
 * 
 */
public class AnyPersonMappingProvider implements MappingProvider {
	
	/** 
	 * Returns a set containing every Person.
	 * 
	 * @return set containing all Persons
	 * 
	 * @see com.cyrarix.extensions.ewe.actorMapping.MappingProvider#getMappedPersons()
	 *      
	 */
	public Set<Person> getMappedPersons() {
		// Ignores workflow and actor: every person known to the PersonManager is mapped, so the
		// result grows with the user base.
		return PersonManager.getManager().getAllPersonsSet();
	}

}
