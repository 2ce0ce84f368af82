package com.cyrarix.extensions.ewe.model;

/**
 * An actor of a workflow definition. Persons are mapped to actors per workflow instance.
 */
public class Actor {

	private final String id;

	private final int type;

	Actor(String anId, int aType) {
		id = anId;
		type = aType;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return 0 for an actor standing for several persons, 1 for a single user.
	 */
	public int getType() {
		return type;
	}
}
