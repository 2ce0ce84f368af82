// Stand-in for the host platform's class com.cyrarix.tool.boundsec.CommandHandlerFactory: creates command handlers from the shipped registry.
package com.cyrarix.tool.boundsec;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.TypedConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates command handlers by id. The registry <code>command-handlers.properties</code> on the
 * class path maps each id to a handler class; the handler is built once through its
 * <code>(InstantiationContext, Config)</code> constructor with a configuration naming the id.
 */
public class CommandHandlerFactory {

	/** Class path resource of the registry. */
	public static final String REGISTRY = "/command-handlers.properties";

	private static CommandHandlerFactory instance;

	private final Properties registry = new Properties();

	private final Map<String, CommandHandler> handlers = new HashMap<>();

	private CommandHandlerFactory() {
		try (InputStream theIn = CommandHandlerFactory.class.getResourceAsStream(REGISTRY)) {
			if (theIn != null) {
				registry.load(theIn);
			}
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot read " + REGISTRY, ex);
		}
	}

	/**
	 * The single instance.
	 */
	public static synchronized CommandHandlerFactory getInstance() {
		if (instance == null) {
			instance = new CommandHandlerFactory();
		}
		return instance;
	}

	/**
	 * The handler registered under the given id, <code>null</code> if there is none.
	 */
	public synchronized CommandHandler getHandler(String anId) {
		CommandHandler theHandler = handlers.get(anId);
		if (theHandler == null) {
			String theClass = registry.getProperty(anId);
			if (theClass == null) {
				return null;
			}
			theHandler = newHandler(anId, theClass.trim());
			handlers.put(anId, theHandler);
		}
		return theHandler;
	}

	private static CommandHandler newHandler(String anId, String aClassName) {
		try {
			for (Constructor<?> theCtor : Class.forName(aClassName).getConstructors()) {
				Class<?>[] theTypes = theCtor.getParameterTypes();
				if (theTypes.length == 2 && theTypes[0] == InstantiationContext.class && theTypes[1].isInterface()) {
					Object theConfig = TypedConfiguration.newConfig(theTypes[1], Collections.singletonMap("id", anId));
					return (CommandHandler) theCtor.newInstance(null, theConfig);
				}
			}
			throw new IllegalArgumentException("No (InstantiationContext, Config) constructor in " + aClassName);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Cannot create command handler '" + anId + "' of " + aClassName, ex);
		}
	}
}
