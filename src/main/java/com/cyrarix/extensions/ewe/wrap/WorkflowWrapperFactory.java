package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.PersistencyLayer;

/**
 * Creates the {@link Workflow} wrappers of new workflow versions.
 */
public final class WorkflowWrapperFactory {

	private static final WorkflowWrapperFactory INSTANCE = new WorkflowWrapperFactory();

	private WorkflowWrapperFactory() {
	}

	public static WorkflowWrapperFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates the wrapper of the given workflow version in the current transaction.
	 */
	public Workflow createWorkflow(String anId, String aVersion) {
		KnowledgeObject theKO = PersistencyLayer.getKnowledgeBase().createKnowledgeObject(Workflow.OBJECT_NAME);
		theKO.setAttributeValue(Workflow.ATTR_NAME, anId);
		theKO.setAttributeValue(Workflow.ATTR_VERSION, aVersion);
		// The lookup initialises the wrapper classes, so the object gets its Workflow wrapper.
		return Workflow.getInstance(anId, aVersion);
	}

}
