// Stand-in for the host platform's class com.cyrarix.tool.boundsec.wrap.Group: a group of persons and groups.
package com.cyrarix.tool.boundsec.wrap;

import com.cyrarix.knowledge.wrap.person.Person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named group whose members are persons and other groups.
 */
public class Group {

	private static final Map<String, Group> GROUPS = new ConcurrentHashMap<>();

	private final String name;

	private final List<Object> members = new ArrayList<>();

	private Group(String name) {
		this.name = name;
	}

	/**
	 * The group of the name, made if there is none yet.
	 */
	public static Group createGroup(String name) {
		return GROUPS.computeIfAbsent(name, Group::new);
	}

	/**
	 * The group of the name, <code>null</code> for an unknown name.
	 */
	public static Group getGroupByName(String name) {
		return GROUPS.get(name);
	}

	public synchronized void addMember(Person person) {
		members.add(person);
	}

	public synchronized void addMember(Group group) {
		members.add(group);
	}

	/**
	 * The persons directly in this group.
	 */
	public Collection<Person> getMembers() {
		return getMembers(false);
	}

	/**
	 * The persons in this group, with those of the groups in it when recursive.
	 */
	public Collection<Person> getMembers(boolean recursive) {
		Set<Person> result = new LinkedHashSet<>();
		collect(result, recursive, new HashSet<>());
		return Collections.unmodifiableSet(result);
	}

	private void collect(Set<Person> result, boolean recursive, Set<Group> visited) {
		if (!visited.add(this)) {
			return;
		}
		List<Object> current;
		synchronized (this) {
			current = new ArrayList<>(members);
		}
		for (Object member : current) {
			if (member instanceof Person) {
				result.add((Person) member);
			} else if (recursive) {
				((Group) member).collect(result, true, visited);
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
