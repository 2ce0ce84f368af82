// Stand-in for the host platform's class com.cyrarix.layout.basic.check.CheckScope: components checked for unsaved changes before a command.
package com.cyrarix.layout.basic.check;

import com.cyrarix.mig.html.layout.LayoutComponent;

import java.util.Collection;

/**
 * The components that are checked for unsaved changes before a command runs.
 */
public interface CheckScope {

	/**
	 * The components to check.
	 */
	Collection<LayoutComponent> getAffectedComponents();
}
