// Stand-in for the host platform's class com.cyrarix.tool.boundsec.CommandHandlerProxy: forwards everything to another handler.
package com.cyrarix.tool.boundsec;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.ThemeImage;
import com.cyrarix.layout.basic.check.CheckScopeProvider;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

/**
 * Command handler forwarding every call to {@link #impl()}; subclasses override single calls.
 */
public abstract class CommandHandlerProxy implements CommandHandler {

	/**
	 * The handler calls are forwarded to.
	 */
	protected abstract CommandHandler impl();

	@Override
	public String[] getAttributeNames() {
		return impl().getAttributeNames();
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		return impl().isExecutable(aComponent, aModel, someValues);
	}

	@Override
	public Object getTargetModel(LayoutComponent aComponent) {
		return impl().getTargetModel(aComponent);
	}

	@Override
	public BoundObject getBoundObject(LayoutComponent aComponent, Map<String, Object> someValues) {
		return impl().getBoundObject(aComponent, someValues);
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object aModel, Map<String, Object> someArguments) {
		return impl().handleCommand(aContext, aComponent, aModel, someArguments);
	}

	@Override
	public ResKey getResourceKey(LayoutComponent aComponent) {
		return impl().getResourceKey(aComponent);
	}

	@Override
	public ThemeImage getImage(LayoutComponent aComponent) {
		return impl().getImage(aComponent);
	}

	@Override
	public ThemeImage getNotExecutableImage(LayoutComponent aComponent) {
		return impl().getNotExecutableImage(aComponent);
	}

	@Override
	public String getID() {
		return impl().getID();
	}

	@Override
	public BoundCommandGroup getCommandGroup() {
		return impl().getCommandGroup();
	}

	@Override
	public boolean needsConfirm() {
		return impl().needsConfirm();
	}

	@Override
	public CommandScriptWriter getCommandScriptWriter(LayoutComponent aComponent) {
		return impl().getCommandScriptWriter(aComponent);
	}

	@Override
	public boolean isConcurrent() {
		return impl().isConcurrent();
	}

	@Override
	public CheckScopeProvider checkScopeProvider() {
		return impl().checkScopeProvider();
	}
}
