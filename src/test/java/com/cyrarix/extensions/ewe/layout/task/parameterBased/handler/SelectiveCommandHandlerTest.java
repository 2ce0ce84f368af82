/*
 * Checks that SelectiveCommandHandler passes the argument map to its selected delegate unchanged.
 * The delegate records the map it receives. The handler gets an array with that one delegate and a
 * getSelecIndex that returns 0. It is called with null context, component and model.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.handler;

import static org.junit.Assert.assertSame;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.AbstractCommandHandler;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.HandlerResult;

import java.util.Map;

import org.junit.Test;

public class SelectiveCommandHandlerTest {

	@Test
	public void passesTheArgumentsToTheSelectedDelegate() {
		// A one-element array lets the anonymous delegate store a value, because a captured local
		// variable must be effectively final.
		Object[] theReceived = new Object[1];
		CommandHandler theDelegate = new AbstractCommandHandler(null, TypedConfiguration.newConfig(CommandHandler.Config.class, Map.of())) {
			@Override
			public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object model, Map<String, Object> someArguments) {
				theReceived[0] = someArguments;
				return new HandlerResult();
			}
		};
		SelectiveCommandHandler theHandler = new SelectiveCommandHandler(new CommandHandler[] { theDelegate }) {
			@Override
			public int getSelecIndex(LayoutComponent aComponent) {
				return 0;
			}
		};
		Map<String, Object> theArguments = Map.of("supplier", "Acme");
		theHandler.handleCommand(null, null, null, theArguments);
		// assertSame requires the identical map instance, not an equal copy.
		assertSame(theArguments, theReceived[0]);
	}
}
