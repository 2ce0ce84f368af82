// Stand-in for the host platform's class com.cyrarix.basic.module.ManagedClass: a service run by a module.
package com.cyrarix.basic.module;

import com.cyrarix.basic.config.InstantiationContext;

/**
 * Base class of services created and started by a {@link BasicRuntimeModule}.
 */
public abstract class ManagedClass {

	/**
	 * Configuration of a service built by a {@link TypedRuntimeModule}.
	 */
	public interface ServiceConfiguration<T extends ManagedClass> {
		// The properties are declared by the service's own configuration interface.
	}

	protected ManagedClass() {
	}

	protected ManagedClass(InstantiationContext context, ServiceConfiguration<?> config) {
	}

	/**
	 * Called by the module once the instance is available through
	 * {@link BasicRuntimeModule#getImplementationInstance()}.
	 */
	protected void startUp() {
	}

	/**
	 * Called by the module when it stops.
	 */
	protected void shutDown() {
	}
}
