package com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule;

import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

/**
 * Executable when the current activity of the {@link ParameterBasedTaskView} has no output
 * parameters to edit.
 */
public class IsSimpleActivityRule implements ExecutabilityRule {

	/** The single instance. */
	public static final IsSimpleActivityRule INSTANCE = new IsSimpleActivityRule();

	private IsSimpleActivityRule() {
		// singleton
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		boolean isSimple = ((ParameterBasedTaskView) aComponent).isSimpleActivity();
		return isSimple ? ExecutableState.EXECUTABLE : ExecutableState.NOT_EXEC_HIDDEN;
	}
}
