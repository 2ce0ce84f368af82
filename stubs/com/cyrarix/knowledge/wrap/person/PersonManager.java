// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.person.PersonManager: the known users.
package com.cyrarix.knowledge.wrap.person;

import com.cyrarix.basic.module.BasicRuntimeModule;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the {@link Person}s by login name.
 */
public final class PersonManager {

	private static final PersonManager INSTANCE = new PersonManager();

	private final Map<String, Person> persons = new LinkedHashMap<>();

	private PersonManager() {
	}

	public static PersonManager getManager() {
		return INSTANCE;
	}

	/**
	 * The person of the login name, made if there is none yet.
	 */
	public synchronized Person createPerson(String name) {
		return persons.computeIfAbsent(name, Person::new);
	}

	/**
	 * The person of the login name, <code>null</code> for an unknown name.
	 */
	public synchronized Person getPersonByName(String name) {
		return persons.get(name);
	}

	public synchronized Set<Person> getAllPersonsSet() {
		return new LinkedHashSet<>(persons.values());
	}

	/**
	 * Module of the {@link PersonManager}.
	 */
	public static final class Module extends BasicRuntimeModule<PersonManager> {

		public static final Module INSTANCE = new Module();

		@Override
		public Class<PersonManager> getImplementation() {
			return PersonManager.class;
		}

		@Override
		protected PersonManager newImplementationInstance() {
			return getManager();
		}
	}
}
