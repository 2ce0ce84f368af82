// Stand-in for the host platform's class com.cyrarix.knowledge.objects.KnowledgeObject: an object with attributes.
package com.cyrarix.knowledge.objects;

import com.cyrarix.basic.TLID;
import com.cyrarix.knowledge.service.KnowledgeBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A knowledge item holding attribute values and linked to other objects by
 * {@link KnowledgeAssociation}s. Create and delete it through its {@link KnowledgeBase}.
 */
public class KnowledgeObject extends KnowledgeItem {

	private final Map<String, Object> values = new HashMap<>();

	public KnowledgeObject(KnowledgeBase knowledgeBase, String typeName, TLID name) {
		super(knowledgeBase, typeName, name);
	}

	/**
	 * The value of the attribute, <code>null</code> if it has none.
	 */
	public synchronized Object getAttributeValue(String attribute) {
		return values.get(attribute);
	}

	/**
	 * The names of the attributes that have a value.
	 */
	public synchronized Set<String> getAttributeNames() {
		return new HashSet<>(values.keySet());
	}

	/**
	 * Sets the attribute within the current transaction; a rollback restores the former value.
	 */
	public void setAttributeValue(String attribute, Object value) {
		Object former;
		boolean had;
		synchronized (this) {
			had = values.containsKey(attribute);
			former = value == null ? values.remove(attribute) : values.put(attribute, value);
		}
		getKnowledgeBase().noteUpdate(this, attribute, had, former);
	}

	/**
	 * Puts back a value without noting a change (used when rolling back).
	 */
	public synchronized void restoreAttributeValue(String attribute, boolean had, Object value) {
		if (had) {
			values.put(attribute, value);
		} else {
			values.remove(attribute);
		}
	}

	/**
	 * The associations of the given type leading from this object.
	 */
	public Collection<KnowledgeAssociation> getOutgoingAssociations(String associationType) {
		return getKnowledgeBase().getAssociations(this, associationType, true);
	}

	/**
	 * The associations of the given type leading to this object.
	 */
	public Collection<KnowledgeAssociation> getIncomingAssociations(String associationType) {
		return getKnowledgeBase().getAssociations(this, associationType, false);
	}
}
