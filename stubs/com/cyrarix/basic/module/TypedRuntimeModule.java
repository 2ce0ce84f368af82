// Stand-in for the host platform's class com.cyrarix.basic.module.TypedRuntimeModule: a module of a configured service.
package com.cyrarix.basic.module;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.TypedConfiguration;

import java.lang.reflect.Constructor;

/**
 * Module creating its service from the <code>(InstantiationContext, Config)</code> constructor,
 * with the Config built from the application configuration keys prefixed with the
 * implementation's simple name and a dot.
 */
public abstract class TypedRuntimeModule<T> extends BasicRuntimeModule<T> {

	@Override
	protected T newImplementationInstance() throws ModuleException {
		Class<T> implementation = getImplementation();
		for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
			Class<?>[] parameters = constructor.getParameterTypes();
			if (parameters.length == 2 && parameters[0] == InstantiationContext.class) {
				Object config = TypedConfiguration.newConfig(parameters[1],
					TypedConfiguration.applicationValues(implementation.getSimpleName() + "."));
				try {
					constructor.setAccessible(true);
					return implementation.cast(constructor.newInstance(new InstantiationContext() {}, config));
				} catch (ReflectiveOperationException ex) {
					throw new ModuleException("Cannot create " + implementation.getName(), ex.getCause() != null ? ex.getCause() : ex);
				}
			}
		}
		throw new ModuleException("No (InstantiationContext, Config) constructor in " + implementation.getName(), null);
	}
}
