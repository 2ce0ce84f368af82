// Stand-in for the host platform's class com.cyrarix.tool.execution.CombinedExecutabilityRule: all rules must agree.
package com.cyrarix.tool.execution;

import com.cyrarix.mig.html.layout.LayoutComponent;

import java.util.Map;

/**
 * Rule that is executable when all its parts are; the first part that refuses gives the result.
 */
public class CombinedExecutabilityRule implements ExecutabilityRule {

	private final ExecutabilityRule[] rules;

	private CombinedExecutabilityRule(ExecutabilityRule[] someRules) {
		rules = someRules;
	}

	/**
	 * Combines the given rules; <code>null</code> entries are skipped.
	 */
	public static ExecutabilityRule combine(ExecutabilityRule... someRules) {
		return new CombinedExecutabilityRule(someRules);
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		for (ExecutabilityRule theRule : rules) {
			if (theRule != null) {
				ExecutableState theState = theRule.isExecutable(aComponent, aModel, someValues);
				if (!theState.isExecutable()) {
					return theState;
				}
			}
		}
		return ExecutableState.EXECUTABLE;
	}
}
