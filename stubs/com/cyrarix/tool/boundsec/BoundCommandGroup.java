// Stand-in for the host platform's class com.cyrarix.tool.boundsec.BoundCommandGroup: the access group of a command.
package com.cyrarix.tool.boundsec;

/**
 * The access group (read, write, ...) a command belongs to; equal by id.
 */
public class BoundCommandGroup {

	private final String id;

	/**
	 * Creates the group with the given id.
	 */
	public BoundCommandGroup(String anId) {
		id = anId;
	}

	/**
	 * The id of this group.
	 */
	public String getID() {
		return id;
	}

	@Override
	public boolean equals(Object anOther) {
		return (anOther instanceof BoundCommandGroup) && id.equals(((BoundCommandGroup) anOther).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
