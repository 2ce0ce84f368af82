// Stand-in for the host platform's class com.cyrarix.tool.execution.ExecutabilityRule: decides whether a command may run.
package com.cyrarix.tool.execution;

import com.cyrarix.mig.html.layout.LayoutComponent;

import java.util.Map;

/**
 * Decides whether a command may run on a component and model.
 */
public interface ExecutabilityRule {

	/**
	 * The state of the command for the given component, model and command arguments.
	 */
	ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues);
}
