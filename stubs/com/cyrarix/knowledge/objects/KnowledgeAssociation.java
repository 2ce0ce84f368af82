// Stand-in for the host platform's class com.cyrarix.knowledge.objects.KnowledgeAssociation: a typed link.
package com.cyrarix.knowledge.objects;

import com.cyrarix.basic.TLID;
import com.cyrarix.knowledge.service.KnowledgeBase;

/**
 * A typed link from a source to a destination {@link KnowledgeObject}.
 */
public class KnowledgeAssociation extends KnowledgeItem {

	private final KnowledgeObject source;

	private final KnowledgeObject destination;

	public KnowledgeAssociation(KnowledgeBase knowledgeBase, String typeName, TLID name, KnowledgeObject source,
			KnowledgeObject destination) {
		super(knowledgeBase, typeName, name);
		this.source = source;
		this.destination = destination;
	}

	public KnowledgeObject getSourceObject() {
		return source;
	}

	public KnowledgeObject getDestinationObject() {
		return destination;
	}
}
