package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.extensions.ewe.actorMapping.AbstractFrameBasedMappingProvider;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.WrapperFactory;

/**
 * Common wrapper of a deployed workflow version ({@link Workflow}) and of its running instances
 * ({@link WorkflowInstance}).
 */
public abstract class AbstractWorkflow extends Wrapper {

	/**
	 * Prefix of the attributes holding the performer mappings, followed by the performer id.
	 */
	private static final String PERFORMER_MAPPING_PREFIX = "_pm_";

	static {
		// Initialised before any access to a subclass, so their objects get these wrappers.
		WrapperFactory.registerWrapperClass(Workflow.OBJECT_NAME, Workflow.class);
		WrapperFactory.registerWrapperClass(WorkflowInstance.OBJECT_NAME, WorkflowInstance.class);
	}

	protected AbstractWorkflow(KnowledgeObject ko) {
		super(ko);
	}

	/**
	 * The definition of the workflow version.
	 */
	public abstract EWEWorkflow getEWEWorkflow();

	/**
	 * The frame-based mapping provider of the given actor, <code>null</code> for none.
	 */
	@Deprecated
	public AbstractFrameBasedMappingProvider getFrameBasedMappingProvider(String anActorId) {
		return null;
	}

	/**
	 * The name of the performer class mapped to the given performer id, <code>null</code> for
	 * none.
	 */
	public String getPerformerMapping(String aPerformerId) {
		return (String) getValue(PERFORMER_MAPPING_PREFIX + aPerformerId);
	}

	/**
	 * Maps the given performer id to the given performer class name (<code>null</code> removes
	 * the mapping).
	 */
	public void setPerformerMapping(String aPerformerId, String aMapping) {
		setValue(PERFORMER_MAPPING_PREFIX + aPerformerId, aMapping);
	}

}
