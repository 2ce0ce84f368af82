// Stand-in for the host platform's annotation com.cyrarix.basic.module.ServiceDependencies.
package com.cyrarix.basic.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The modules that must run before the module of the annotated implementation class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceDependencies {

	Class<? extends BasicRuntimeModule<?>>[] value();
}
