// Stand-in for the host platform's class com.cyrarix.element.meta.MetaElementFactory: the types of the type model.
package com.cyrarix.element.meta;

import com.cyrarix.model.TLClass;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the global types ({@link TLClass}) of the type model by scope and qualified name.
 */
public final class MetaElementFactory {

	private static final MetaElementFactory INSTANCE = new MetaElementFactory();

	private final Map<String, TLClass> byName = new ConcurrentHashMap<>();

	private final Map<String, String> scopes = new ConcurrentHashMap<>();

	private MetaElementFactory() {
	}

	public static MetaElementFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers the type under its qualified name in the given scope; a type of that name is
	 * replaced.
	 */
	public void addGlobalMetaElement(String scope, TLClass type) {
		byName.put(type.getName(), type);
		scopes.put(type.getName(), scope);
	}

	/**
	 * The type of the qualified name in the scope, <code>null</code> if there is none.
	 */
	public TLClass lookupGlobalMetaElement(String scope, String qualifiedName) {
		return scope.equals(scopes.get(qualifiedName)) ? byName.get(qualifiedName) : null;
	}

	/**
	 * The type of the given name, else of the nearest name above it (dotted names: "A.B" is below
	 * "A"); <code>null</code> for none.
	 */
	public TLClass getMetaElement(String name) {
		TLClass result = byName.get(name);
		while (result == null && name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
			result = byName.get(name);
		}
		return result;
	}
}
