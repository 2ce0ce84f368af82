// Stand-in for the host platform's class com.cyrarix.tool.boundsec.CommandHandler: a command a component offers.
package com.cyrarix.tool.boundsec;

import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.ThemeImage;
import com.cyrarix.layout.basic.check.CheckScopeProvider;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

/**
 * A command that a component offers, usually as a button.
 */
public interface CommandHandler {

	/**
	 * Configuration of a command handler, built by the {@link CommandHandlerFactory}.
	 */
	interface Config {

		/** The command id. */
		@Name("id")
		String getId();

		/** Id of the {@link BoundCommandGroup}, may be <code>null</code>. */
		String getGroup();

		/** Resource key of the label, <code>null</code> for the id. */
		String getResourceKey();

		/** Path of the button image, may be <code>null</code>. */
		String getImage();

		/** Whether the user must confirm the command. */
		@BooleanDefault(false)
		boolean getConfirm();
	}

	String[] getAttributeNames();

	ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues);

	Object getTargetModel(LayoutComponent aComponent);

	BoundObject getBoundObject(LayoutComponent aComponent, Map<String, Object> someValues);

	HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object aModel, Map<String, Object> someArguments);

	ResKey getResourceKey(LayoutComponent aComponent);

	ThemeImage getImage(LayoutComponent aComponent);

	ThemeImage getNotExecutableImage(LayoutComponent aComponent);

	String getID();

	BoundCommandGroup getCommandGroup();

	boolean needsConfirm();

	CommandScriptWriter getCommandScriptWriter(LayoutComponent aComponent);

	boolean isConcurrent();

	CheckScopeProvider checkScopeProvider();
}
