// Stand-in for the host platform's class com.cyrarix.layout.basic.check.CheckScopeProvider: gives the check scope of a command on a component.
package com.cyrarix.layout.basic.check;

import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * Gives the {@link CheckScope} of a command on a component.
 */
public interface CheckScopeProvider {

	/**
	 * The check scope for the given component.
	 */
	CheckScope getCheckScope(LayoutComponent aComponent);
}
