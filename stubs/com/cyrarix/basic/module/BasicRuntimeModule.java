// Stand-in for the host platform's class com.cyrarix.basic.module.BasicRuntimeModule: starts and stops a service.
package com.cyrarix.basic.module;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Module holding the single instance of a service. {@link #startUp()} starts the dependencies
 * first, creates the instance once through {@link #newImplementationInstance()}, keeps it for
 * {@link #getImplementationInstance()} and then calls its start hook.
 */
public abstract class BasicRuntimeModule<T> {

	private static final Map<Class<?>, BasicRuntimeModule<?>> MODULES = new ConcurrentHashMap<>();

	private T implementationInstance;

	/**
	 * The class of the service this module runs.
	 */
	public abstract Class<T> getImplementation();

	/**
	 * The modules to start before this one; by default those named by {@link ServiceDependencies}
	 * on the implementation class.
	 */
	public Collection<? extends Class<? extends BasicRuntimeModule<?>>> getDependencies() {
		ServiceDependencies dependencies = getImplementation().getAnnotation(ServiceDependencies.class);
		return dependencies == null ? Collections.emptyList() : Arrays.asList(dependencies.value());
	}

	/**
	 * Creates the service, by default through its no-argument constructor.
	 */
	protected T newImplementationInstance() throws ModuleException {
		try {
			Constructor<T> constructor = getImplementation().getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new ModuleException("Cannot create " + getImplementation().getName(), ex);
		}
	}

	/**
	 * The running service, <code>null</code> while the module is not started.
	 */
	public T getImplementationInstance() {
		return implementationInstance;
	}

	public boolean isActive() {
		return implementationInstance != null;
	}

	/**
	 * Starts the dependencies and then this module; a started module stays as it is. Any failure,
	 * also an unchecked one, is reported as {@link ModuleException}.
	 */
	public synchronized void startUp() throws ModuleException {
		if (isActive()) {
			return;
		}
		for (Class<? extends BasicRuntimeModule<?>> dependency : getDependencies()) {
			getModule(dependency).startUp();
		}
		T instance;
		try {
			instance = newImplementationInstance();
		} catch (RuntimeException | Error ex) {
			throw new ModuleException("Module " + getClass().getName() + " failed to start.", ex);
		}
		implementationInstance = instance;
		if (instance instanceof ManagedClass) {
			((ManagedClass) instance).startUp();
		}
	}

	/**
	 * Stops the service of this module.
	 */
	public synchronized void shutDown() {
		T instance = implementationInstance;
		implementationInstance = null;
		if (instance instanceof ManagedClass) {
			((ManagedClass) instance).shutDown();
		}
	}

	/**
	 * The module of the given class: its static <code>INSTANCE</code> field, else one instance
	 * made through its no-argument constructor.
	 */
	public static BasicRuntimeModule<?> getModule(Class<? extends BasicRuntimeModule<?>> moduleClass) {
		return MODULES.computeIfAbsent(moduleClass, c -> {
			try {
				try {
					Field field = c.getField("INSTANCE");
					return (BasicRuntimeModule<?>) field.get(null);
				} catch (NoSuchFieldException ex) {
					Constructor<?> constructor = c.getDeclaredConstructor();
					constructor.setAccessible(true);
					return (BasicRuntimeModule<?>) constructor.newInstance();
				}
			} catch (ReflectiveOperationException ex) {
				throw new IllegalArgumentException("No module instance for " + c.getName(), ex);
			}
		});
	}
}
