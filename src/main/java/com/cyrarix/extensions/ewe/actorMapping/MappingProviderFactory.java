package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.util.Map;

/**
 * Chooses the {@link MappingProvider} of an actor from the actor's configuration: key
 * <code>mappingGroup</code> gives a {@link GroupBasedMappingProvider}, key
 * <code>mappingAttribute</code> an {@link AttributeBasedMappingProvider} (with representatives as
 * {@link EWEConfiguration#allowRepresentatives()} says), <code>anyPerson=true</code> an
 * {@link AnyPersonMappingProvider}; any other actor is mapped per instance by a
 * {@link FrameBasedMappingProvider}.
 */
public class MappingProviderFactory {

	/** Actor configuration key naming the groups of the actor. */
	private static final String MAPPING_GROUP = "mappingGroup";

	/** Actor configuration key naming the instance attributes holding the actor's persons. */
	private static final String MAPPING_ATTRIBUTE = "mappingAttribute";

	/** Actor configuration key; "true" maps the actor to every person. */
	private static final String ANY_PERSON = "anyPerson";

	private static final MappingProviderFactory INSTANCE = new MappingProviderFactory();

	private MappingProviderFactory() {
	}

	public static MappingProviderFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The mapping provider of the actor in the given instance; never <code>null</code>.
	 */
	public MappingProvider getMappingProvider(WorkflowInstance aWFI, Workflow aWorkflow, String anActorId,
			WorkflowInstance.MappingHolder aHolder) {
		Map<String, String> theActorConf = aWorkflow.getConfiguration().getActorConfig(anActorId);
		if (theActorConf != null) {
			if (theActorConf.get(MAPPING_GROUP) != null) {
				return new GroupBasedMappingProvider(aWFI, anActorId);
			}
			if (theActorConf.get(MAPPING_ATTRIBUTE) != null) {
				return new AttributeBasedMappingProvider(aWFI, anActorId, EWEConfiguration.getInstance().allowRepresentatives());
			}
			if (Boolean.parseBoolean(theActorConf.get(ANY_PERSON))) {
				return new AnyPersonMappingProvider();
			}
		}
		return new FrameBasedMappingProvider(aWFI, aHolder, anActorId);
	}
}
