package com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link WorklistEntry}s.
 */
public class Worklist {

	private final List<WorklistEntry> entries;

	/**
	 * Creates a worklist holding a copy of the given entries; <code>null</code> gives an empty
	 * list.
	 */
	public Worklist(List<WorklistEntry> someEntries) {
		entries = someEntries == null ? new ArrayList<>() : new ArrayList<>(someEntries);
	}

	/**
	 * Adds the given entry.
	 */
	public void add(WorklistEntry anEntry) {
		entries.add(anEntry);
	}

	/**
	 * The entries of this worklist.
	 */
	public List<WorklistEntry> getWorklistEntries() {
		return entries;
	}

}
