// Stand-in for the host platform's class com.cyrarix.base.services.simpleajax.AJAXCommandHandler: a command sent by the browser.
package com.cyrarix.base.services.simpleajax;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.tool.boundsec.AbstractCommandHandler;
import com.cyrarix.tool.boundsec.CommandHandler;

/**
 * A command the browser sends without reloading the page.
 */
public abstract class AJAXCommandHandler extends AbstractCommandHandler {

	/**
	 * Configuration of a browser command.
	 */
	public interface Config extends CommandHandler.Config {
		// No own properties.
	}

	/**
	 * Creates the handler from its configuration.
	 */
	public AJAXCommandHandler(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}
}
