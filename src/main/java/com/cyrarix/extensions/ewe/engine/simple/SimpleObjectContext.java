/*
 * Resolves the string tokens of "simple" rule conditions into objects for one workflow instance.
 * getObject tries fixed tokens, typed literal prefixes and list tokens in turn, and only then
 * looks the name up in the object map. putObject fills that map, getClassName reads class aliases
 * from a map stored in it under CLASSES, and getName reverses the lookup by identity. Access to
 * the map is synchronized on this instance.
 */
package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.exception.EngineException;
import com.cyrarix.extensions.ewe.exception.InvalidContextException;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.util.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The object context of the rules type "simple": a map of named objects for one workflow instance
 * plus the token dialect of the conditions. A token is a typed literal ("long:5", "string:abc",
 * ...), "null", "empty", an attribute path of the workflow instance ("attribute:order.amount"),
 * a comma separated list of strings ("listelement:a,b") or the name of an object in the map.
 */
public class SimpleObjectContext implements ObjectContext {

	/** Name of the map from class aliases to fully qualified class names. */
	private static final String CLASSES = "__classes__";

	private final WorkflowInstance workflowInstance;

	private final Map<String, Object> objects = new HashMap<>();

	public SimpleObjectContext(WorkflowInstance aWorkflowInstance) {
		workflowInstance = aWorkflowInstance;
	}

	@Override
	public synchronized void putObject(String aName, Object anObject) {
		objects.put(aName, anObject);
	}

	@Override
	public synchronized boolean containsObject(String aName) {
		return objects.containsKey(aName);
	}

	@Override
	public Object getObject(String aName) throws InvalidContextException {
		if (aName == null) {
			throw new InvalidContextException("No object name given.");
		}
		// NULL and EMPTY are checked before any prefix or map lookup, so a stored object of the
		// same name never shadows them.
		if (NULL.equals(aName)) {
			return null;
		}
		if (EMPTY.equals(aName)) {
			return "";
		}
		if (aName.startsWith(ATTRIBUTE)) {
			// The path after the ATTRIBUTE prefix goes, with the workflow instance, to
			// Utils.getValueByPath; the object map is not consulted.
			return Utils.getValueByPath(getAttribute(aName), workflowInstance);
		}
		try {
			// Prefixes are tried in this order and the first match wins. LONG followed by 5 gives
			// Long 5, while LONG followed by 5x fails to parse and is rethrown as
			// InvalidContextException.
			if (aName.startsWith(STRING)) {
				return aName.substring(STRING.length());
			}
			if (aName.startsWith(BOOLEAN)) {
				return Boolean.valueOf(aName.substring(BOOLEAN.length()));
			}
			if (aName.startsWith(INT)) {
				return Integer.valueOf(aName.substring(INT.length()));
			}
			if (aName.startsWith(LONG)) {
				return Long.valueOf(aName.substring(LONG.length()));
			}
			if (aName.startsWith(SHORT)) {
				return Short.valueOf(aName.substring(SHORT.length()));
			}
			if (aName.startsWith(BYTE)) {
				return Byte.valueOf(aName.substring(BYTE.length()));
			}
			if (aName.startsWith(DOUBLE)) {
				return Double.valueOf(aName.substring(DOUBLE.length()));
			}
			if (aName.startsWith(FLOAT)) {
				return Float.valueOf(aName.substring(FLOAT.length()));
			}
			if (aName.startsWith(CHAR)) {
				String theChar = aName.substring(CHAR.length());
				// A CHAR literal must hold exactly one character. This exception is not a
				// NumberFormatException, so the catch below lets it through unchanged.
				if (theChar.length() != 1) {
					throw new InvalidContextException("Not a single character: " + aName);
				}
				return Character.valueOf(theChar.charAt(0));
			}
		} catch (NumberFormatException ex) {
			throw new InvalidContextException("Invalid literal: " + aName, ex);
		}
		if (aName.startsWith(LISTELEMENT)) {
			// Splits the rest at commas into a fixed-size list: a,b gives [a, b], and an empty
			// rest gives a list with one empty string.
			return Arrays.asList(aName.substring(LISTELEMENT.length()).split(","));
		}
		synchronized (this) {
			// containsKey tells a stored null apart from an unknown name, which is an error.
			if (!objects.containsKey(aName)) {
				throw new InvalidContextException("Unknown object: " + aName);
			}
			return objects.get(aName);
		}
	}

	/**
	 * The attribute path of an "attribute:" token, <code>null</code> for any other token.
	 */
	@Override
	public String getAttribute(String aName) {
		return aName != null && aName.startsWith(ATTRIBUTE) ? aName.substring(ATTRIBUTE.length()) : null;
	}

	@Override
	public Class<?> getClass(String aName) throws EngineException, InvalidContextException {
		String theName = getClassName(aName);
		try {
			return Class.forName(theName);
		} catch (ClassNotFoundException ex) {
			throw new EngineException("Unknown class: " + theName, ex);
		}
	}

	@Override
	public synchronized String getClassName(String aName) throws EngineException, InvalidContextException {
		// Aliases live in a map stored as an ordinary object under CLASSES. A name without an
		// alias, or no alias map at all, is returned unchanged.
		Map<?, ?> theClasses = (Map<?, ?>) objects.get(CLASSES);
		Object theName = theClasses == null ? null : theClasses.get(aName);
		return theName == null ? aName : (String) theName;
	}

	@Override
	public Method getMethod(String aClassName, String aMethodName, List aParameterTypes) throws EngineException {
		try {
			// A null list means a method without parameters, and the list must hold Class objects.
			// The class name is used as given, not resolved through the aliases.
			Class<?>[] theTypes = aParameterTypes == null ? new Class<?>[0] : (Class<?>[]) aParameterTypes.toArray(new Class<?>[0]);
			return Class.forName(aClassName).getMethod(aMethodName, theTypes);
		} catch (ReflectiveOperationException ex) {
			throw new EngineException("No method " + aMethodName + " in " + aClassName, ex);
		}
	}

	@Override
	public synchronized String getName(Object anObject) throws EngineException {
		// Compares by identity and returns the first matching key in hash map order, or null when
		// the object is not stored.
		for (Map.Entry<String, Object> theEntry : objects.entrySet()) {
			if (theEntry.getValue() == anObject) {
				return theEntry.getKey();
			}
		}
		return null;
	}

	@Override
	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

}
