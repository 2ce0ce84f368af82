package com.cyrarix.extensions.ewe.layout.progressFlow;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * One phase of a progress flow: its type (1 start, 2 end, 3 normal, 4 decision, 5 options), its
 * parts (sub-phases or options), its label, its alt text, the ref used for clicks and selection,
 * and its colour.
 */
public class Phase {

	private final int type;

	private final List<Phase> parts;

	private final String name;

	private final String description;

	private final String ref;

	private final Color color;

	/**
	 * Creates a phase; null parts give an empty part list.
	 */
	public Phase(int aType, List<Phase> someParts, String aName, String aDescription, String aRef, Color aColor) {
		type = aType;
		parts = (someParts == null) ? Collections.<Phase>emptyList() : someParts;
		name = aName;
		description = aDescription;
		ref = aRef;
		color = aColor;
	}

	public int getType() {
		return type;
	}

	public List<Phase> getParts() {
		return parts;
	}

	/**
	 * The label drawn in the arrow.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The alt text of the phase's map area: its description.
	 */
	public String getAlt() {
		return description;
	}

	public String getRef() {
		return ref;
	}

	public Color getColor() {
		return color;
	}
}
