// Stand-in for the host platform's class com.cyrarix.tool.execution.InViewModeExecutable: executable only in view mode.
package com.cyrarix.tool.execution;

import com.cyrarix.layout.form.component.FormComponent;
import com.cyrarix.mig.html.layout.LayoutComponent;

import java.util.Map;

/**
 * Executable when the component is not a form component in edit mode.
 */
public class InViewModeExecutable implements ExecutabilityRule {

	/** The single instance. */
	public static final InViewModeExecutable INSTANCE = new InViewModeExecutable();

	private InViewModeExecutable() {
		// singleton
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		if ((aComponent instanceof FormComponent) && !((FormComponent) aComponent).isInViewMode()) {
			return ExecutableState.NOT_EXEC_DISABLED;
		}
		return ExecutableState.EXECUTABLE;
	}
}
