// Stand-in for the host platform's class com.cyrarix.model.TLClass: a type with attributes.
package com.cyrarix.model;

import com.cyrarix.model.annotate.TLSortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A type of the type model with its own attributes; it may derive from a general type, whose
 * attributes it then has too.
 */
public class TLClass {

	private final String name;

	private final TLClass generalization;

	private final List<TLStructuredTypePart> localParts = new ArrayList<>();

	public TLClass(String name, TLClass generalization) {
		this.name = name;
		this.generalization = generalization;
	}

	/**
	 * The qualified name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The type this one derives from, <code>null</code> for none.
	 */
	public TLClass getGeneralization() {
		return generalization;
	}

	/**
	 * Adds an attribute; without a {@link TLSortOrder} it gets its place as sort order.
	 */
	public synchronized void addPart(TLStructuredTypePart part) {
		if (part.getAnnotation(TLSortOrder.class) == null) {
			part.setAnnotation(TLSortOrder.class, new TLSortOrder(localParts.size()));
		}
		localParts.add(part);
	}

	/**
	 * The attributes declared in this type.
	 */
	public synchronized List<TLStructuredTypePart> getLocalParts() {
		return Collections.unmodifiableList(new ArrayList<>(localParts));
	}

	@Override
	public String toString() {
		return name;
	}
}
