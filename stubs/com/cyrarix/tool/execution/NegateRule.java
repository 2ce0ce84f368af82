// Stand-in for the host platform's class com.cyrarix.tool.execution.NegateRule: inverts another rule.
package com.cyrarix.tool.execution;

import com.cyrarix.mig.html.layout.LayoutComponent;

import java.util.Map;

/**
 * Executable exactly when the inner rule is not.
 */
public class NegateRule implements ExecutabilityRule {

	private final ExecutabilityRule inner;

	private final boolean hide;

	/**
	 * @param aRule
	 *        The rule to invert.
	 * @param hideIfNotExecutable
	 *        Whether the button is hidden (rather than disabled) when the inner rule holds.
	 */
	public NegateRule(ExecutabilityRule aRule, boolean hideIfNotExecutable) {
		inner = aRule;
		hide = hideIfNotExecutable;
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		if (inner.isExecutable(aComponent, aModel, someValues).isExecutable()) {
			return hide ? ExecutableState.NOT_EXEC_HIDDEN : ExecutableState.NOT_EXEC_DISABLED;
		}
		return ExecutableState.EXECUTABLE;
	}
}
