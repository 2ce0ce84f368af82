// Stand-in for the host platform's class com.cyrarix.tool.execution.ExecutableState: result of an ExecutabilityRule.
package com.cyrarix.tool.execution;

/**
 * Whether a command may run and, if not, whether its button is hidden or only disabled.
 */
public class ExecutableState {

	/** The command may run. */
	public static final ExecutableState EXECUTABLE = new ExecutableState(true, false);

	/** The command may not run; its button is shown disabled. */
	public static final ExecutableState NOT_EXEC_DISABLED = new ExecutableState(false, false);

	/** The command may not run; its button is hidden. */
	public static final ExecutableState NOT_EXEC_HIDDEN = new ExecutableState(false, true);

	private final boolean executable;

	private final boolean hidden;

	private ExecutableState(boolean isExecutable, boolean isHidden) {
		executable = isExecutable;
		hidden = isHidden;
	}

	/**
	 * Whether the command may run.
	 */
	public boolean isExecutable() {
		return executable;
	}

	/**
	 * Whether the button of a command that may not run is hidden.
	 */
	public boolean isHidden() {
		return hidden;
	}
}
