// Stand-in for the host platform's annotation com.cyrarix.basic.config.annotation.Format.
package com.cyrarix.basic.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the parser of a configuration value written as text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Format {
	Class<? extends java.util.function.Function<String, ?>> value();
}
