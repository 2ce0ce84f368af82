// Stand-in for the host platform's class com.cyrarix.util.model.ModelService: the service of the type model.
package com.cyrarix.util.model;

import com.cyrarix.basic.module.BasicRuntimeModule;
import com.cyrarix.basic.module.ManagedClass;

/**
 * Service of the type model; the types themselves are kept by
 * {@link com.cyrarix.element.meta.MetaElementFactory}.
 */
public class ModelService extends ManagedClass {

	/**
	 * Module of the {@link ModelService}.
	 */
	public static final class Module extends BasicRuntimeModule<ModelService> {

		public static final Module INSTANCE = new Module();

		@Override
		public Class<ModelService> getImplementation() {
			return ModelService.class;
		}
	}
}
