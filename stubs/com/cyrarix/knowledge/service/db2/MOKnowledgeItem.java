// Stand-in for the host platform's interface com.cyrarix.knowledge.service.db2.MOKnowledgeItem.
package com.cyrarix.knowledge.service.db2;

import com.cyrarix.dob.MetaObject;

/**
 * Type of knowledge items, stored as a table.
 */
public interface MOKnowledgeItem extends MetaObject {
	// No members beyond MetaObject.
}
