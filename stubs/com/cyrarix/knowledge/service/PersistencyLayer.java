// Stand-in for the host platform's class com.cyrarix.knowledge.service.PersistencyLayer: the persistence service.
package com.cyrarix.knowledge.service;

import com.cyrarix.basic.module.BasicRuntimeModule;
import com.cyrarix.basic.module.ManagedClass;

/**
 * The service giving the application's {@link KnowledgeBase}.
 */
public class PersistencyLayer extends ManagedClass {

	public static KnowledgeBase getKnowledgeBase() {
		return KnowledgeBaseFactory.getInstance().getDefaultKnowledgeBase();
	}

	/**
	 * Module of the {@link PersistencyLayer}.
	 */
	public static final class Module extends BasicRuntimeModule<PersistencyLayer> {

		public static final Module INSTANCE = new Module();

		@Override
		public Class<PersistencyLayer> getImplementation() {
			return PersistencyLayer.class;
		}
	}
}
