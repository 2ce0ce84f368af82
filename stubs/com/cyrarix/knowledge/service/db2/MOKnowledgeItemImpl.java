// Stand-in for the host platform's class com.cyrarix.knowledge.service.db2.MOKnowledgeItemImpl.
package com.cyrarix.knowledge.service.db2;

import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.meta.MOStructureImpl;

/**
 * Structured knowledge-item type named like its table.
 */
public class MOKnowledgeItemImpl extends MOStructureImpl implements MOKnowledgeItem {

	public MOKnowledgeItemImpl(String tableName) {
		super(tableName);
	}

	@Override
	public MetaObject copy() {
		return copyInto(new MOKnowledgeItemImpl(getName()));
	}
}
