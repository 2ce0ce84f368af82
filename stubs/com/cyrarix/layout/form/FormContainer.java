// Stand-in for the host platform's class com.cyrarix.layout.form.FormContainer: a form member holding named members.
package com.cyrarix.layout.form;

import com.cyrarix.layout.ResPrefix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form member holding named members in the order they were added.
 */
public abstract class FormContainer extends FormMember {

	private final ResPrefix resPrefix;

	private final Map<String, FormMember> members = new LinkedHashMap<>();

	/**
	 * Creates an empty container.
	 */
	protected FormContainer(String aName, ResPrefix aResPrefix) {
		super(aName);
		resPrefix = aResPrefix;
	}

	/**
	 * The prefix of the labels of the members.
	 */
	public ResPrefix getResPrefix() {
		return resPrefix;
	}

	/**
	 * Adds the member, replacing one of the same name.
	 */
	public void addMember(FormMember aMember) {
		members.put(aMember.getName(), aMember);
	}

	/**
	 * Removes the member of the given name.
	 */
	public void removeMember(String aName) {
		members.remove(aName);
	}

	/**
	 * Whether there is a member of the given name.
	 */
	public boolean hasMember(String aName) {
		return members.containsKey(aName);
	}

	/**
	 * The member of the given name, <code>null</code> if there is none.
	 */
	public FormMember getMember(String aName) {
		return members.get(aName);
	}

	/**
	 * The field of the given name, <code>null</code> if there is none.
	 */
	public FormField getField(String aName) {
		return (FormField) members.get(aName);
	}

	/**
	 * The container of the given name, <code>null</code> if there is none.
	 */
	public FormContainer getContainer(String aName) {
		return (FormContainer) members.get(aName);
	}

	/**
	 * All members in the order they were added.
	 */
	public Iterator<FormMember> getMembers() {
		return members.values().iterator();
	}

	/**
	 * The names of the fields (not of nested containers).
	 */
	public List<String> getFieldNames() {
		List<String> theNames = new ArrayList<>();
		for (FormMember theMember : members.values()) {
			if (theMember instanceof FormField) {
				theNames.add(theMember.getName());
			}
		}
		return theNames;
	}

	/**
	 * The nested containers.
	 */
	public Iterator<FormContainer> getGroups() {
		List<FormContainer> theGroups = new ArrayList<>();
		for (FormMember theMember : members.values()) {
			if (theMember instanceof FormContainer) {
				theGroups.add((FormContainer) theMember);
			}
		}
		return theGroups.iterator();
	}

	/**
	 * Checks all members (each one, so that each shows its own error); true if all are valid.
	 */
	@Override
	public boolean checkAll() {
		boolean isValid = true;
		for (FormMember theMember : members.values()) {
			isValid &= theMember.checkAll();
		}
		return isValid;
	}
}
