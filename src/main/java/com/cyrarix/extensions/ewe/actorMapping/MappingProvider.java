package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.knowledge.wrap.person.Person;

import java.util.Set;

/**
 * A {@link MappingProvider} serves for revealing information about certain
 * mapping information on a workflow instance.
 * <p>
 * We have persons that are mapped against an actor.
 * </p>
 */
public interface MappingProvider {

	/**
	 * Returns a set of persons that are mapped to the internal workflow instance this
	 * {@link MappingProvider} is related to.
	 * 
	 * @return A set of corresponding objects
	 */
	public Set<Person> getMappedPersons();

}
