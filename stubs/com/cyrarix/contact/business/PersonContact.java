// Stand-in for the host platform's class com.cyrarix.contact.business.PersonContact: a person's contact data.
package com.cyrarix.contact.business;

import com.cyrarix.knowledge.wrap.person.Person;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contact of a {@link Person}, one per person.
 */
public class PersonContact {

	private static final Map<Person, PersonContact> CONTACTS = new ConcurrentHashMap<>();

	private final Person person;

	private PersonContact(Person person) {
		this.person = person;
	}

	/**
	 * The contact of the person, <code>null</code> for <code>null</code>.
	 */
	public static PersonContact getPersonContact(Person person) {
		return person == null ? null : CONTACTS.computeIfAbsent(person, PersonContact::new);
	}

	public Person getPerson() {
		return person;
	}
}
