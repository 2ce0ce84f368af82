// Stand-in for the host platform's annotation com.cyrarix.basic.config.annotation.MapBinding.
package com.cyrarix.basic.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a map whose entries are given as tag.key=value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MapBinding {
	String tag();
}
