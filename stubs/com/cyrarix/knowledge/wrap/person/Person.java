// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.person.Person: a user.
package com.cyrarix.knowledge.wrap.person;

import com.cyrarix.tool.boundsec.wrap.Group;

/**
 * A user, known by login name; made by {@link PersonManager}, one per name.
 */
public class Person {

	private final String name;

	private Group representativeGroup;

	Person(String name) {
		this.name = name;
	}

	/**
	 * The login name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The group of the persons who stand in for this one, <code>null</code> for none.
	 */
	public synchronized Group getRepresentativeGroup() {
		return representativeGroup;
	}

	public synchronized void setRepresentativeGroup(Group group) {
		representativeGroup = group;
	}

	@Override
	public String toString() {
		return name;
	}
}
