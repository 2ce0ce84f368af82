// Stand-in for the host platform's class com.cyrarix.layout.basic.check.DefaultCheckScope: the component itself plus what a provider adds.
package com.cyrarix.layout.basic.check;

import com.cyrarix.mig.html.layout.LayoutComponent;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Scope of the component itself and of the scope the given provider gives for it.
 */
public class DefaultCheckScope implements CheckScope {

	private final Collection<LayoutComponent> components = new LinkedHashSet<>();

	/**
	 * @param aProvider
	 *        Provider whose scope is added, may be <code>null</code>.
	 * @param aComponent
	 *        The component the command runs on.
	 */
	public DefaultCheckScope(CheckScopeProvider aProvider, LayoutComponent aComponent) {
		components.add(aComponent);
		if (aProvider != null) {
			components.addAll(aProvider.getCheckScope(aComponent).getAffectedComponents());
		}
	}

	@Override
	public Collection<LayoutComponent> getAffectedComponents() {
		return components;
	}
}
