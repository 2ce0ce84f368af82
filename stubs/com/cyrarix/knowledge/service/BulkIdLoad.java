// Stand-in for the host platform's class com.cyrarix.knowledge.service.BulkIdLoad: loads objects by key.
package com.cyrarix.knowledge.service;

import com.cyrarix.dob.identifier.ObjectKey;
import com.cyrarix.knowledge.objects.KnowledgeItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects object keys and loads the objects of all of them at once.
 */
public class BulkIdLoad {

	private final KnowledgeBase knowledgeBase;

	private final Set<ObjectKey> keys = new LinkedHashSet<>();

	public BulkIdLoad(KnowledgeBase knowledgeBase) {
		this.knowledgeBase = knowledgeBase;
	}

	public void addAll(Collection<ObjectKey> someKeys) {
		keys.addAll(someKeys);
	}

	/**
	 * The existing objects of the collected keys; keys of deleted objects give nothing.
	 */
	public List<KnowledgeItem> load() {
		List<KnowledgeItem> result = new ArrayList<>();
		for (ObjectKey key : keys) {
			KnowledgeItem item = knowledgeBase.resolveObjectKey(key);
			if (item != null) {
				result.add(item);
			}
		}
		return result;
	}
}
