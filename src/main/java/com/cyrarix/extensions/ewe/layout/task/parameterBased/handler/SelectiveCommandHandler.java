/*
 * Routes command handling to one of several delegate handlers chosen per component, while
 * presenting a single handler to the caller. Subclasses pick the index through getSelecIndex. Only
 * the target model, command execution and check scope follow that index. Every other query,
 * including ID, resource key, images, command group and executability, is answered by the first
 * delegate.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.ThemeImage;
import com.cyrarix.layout.basic.check.CheckScope;
import com.cyrarix.layout.basic.check.CheckScopeProvider;
import com.cyrarix.layout.basic.check.DefaultCheckScope;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.BoundCommandGroup;
import com.cyrarix.tool.boundsec.BoundObject;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.CommandScriptWriter;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.execution.ExecutableState;

import java.util.Map;

public abstract class SelectiveCommandHandler implements CommandHandler {

	/**
	 * Holds the array passed to the constructor itself, not a copy. It must have at least one
	 * element, and every index returned by getSelecIndex must lie inside it, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	CommandHandler[] delegate;

	public SelectiveCommandHandler(CommandHandler[] aDelegatinDestination) {
		delegate = aDelegatinDestination;
	}

	@Override
	public String[] getAttributeNames() {
		return delegate[0].getAttributeNames();
	}

	/** Index of the delegate to use for the given component. */
	public abstract int getSelecIndex(LayoutComponent aComponent);

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object model, Map<String, Object> someValues) {
		// Executability always comes from the first delegate. With delegates {A, B} and
		// getSelecIndex returning 1, A's state decides whether the command can run, but running it
		// calls B's handleCommand.
		return delegate[0].isExecutable(aComponent, model, someValues);
	}

	@Override
	public Object getTargetModel(LayoutComponent component) {
		return delegate[getSelecIndex(component)].getTargetModel(component);
	}

	@Override
	public BoundObject getBoundObject(LayoutComponent aComponent, Map<String, Object> someValues) {
		return delegate[0].getBoundObject(aComponent, someValues);
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object model, Map<String, Object> someArguments) {
		return delegate[getSelecIndex(aComponent)].handleCommand(aContext, aComponent, model, someArguments);
	}

	@Override
	public ResKey getResourceKey(LayoutComponent component) {
		return delegate[0].getResourceKey(component);
	}

	@Override
	public ThemeImage getImage(LayoutComponent component) {
		return delegate[0].getImage(component);
	}

	@Override
	public ThemeImage getNotExecutableImage(LayoutComponent component) {
		return delegate[0].getNotExecutableImage(component);
	}

	@Override
	public String getID() {
		return delegate[0].getID();
	}

	@Override
	public BoundCommandGroup getCommandGroup() {
		return delegate[0].getCommandGroup();
	}

	@Override
	public boolean needsConfirm() {
		return delegate[0].needsConfirm();
	}

	@Override
	public CommandScriptWriter getCommandScriptWriter(LayoutComponent component) {
		return delegate[0].getCommandScriptWriter(component);
	}

	@Override
	public boolean isConcurrent() {
		return delegate[0].isConcurrent();
	}

	@Override
	public CheckScopeProvider checkScopeProvider() {
		return checkScopeProvider;
	}

	/**
	 * This provider is built once per handler, but the delegate is picked on each getCheckScope
	 * call from the component passed in, so the scope follows the current selection.
	 */
	private final CheckScopeProvider checkScopeProvider = new CheckScopeProvider() {
		
		@Override
		public CheckScope getCheckScope(LayoutComponent component) {
			return new DefaultCheckScope(delegate[getSelecIndex(component)].checkScopeProvider(), component);
		}
	};
}
