// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.WrapperFactory: one wrapper per object.
package com.cyrarix.knowledge.wrap;

import com.cyrarix.basic.TLID;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the one {@link Wrapper} of each knowledge object. The wrapper class is the one registered
 * for the object's type, else for the nearest type above it (dotted names: "A.B" is below "A"),
 * else {@link Wrapper}.
 */
public final class WrapperFactory {

	private static final Map<String, Class<? extends Wrapper>> WRAPPER_CLASSES = new ConcurrentHashMap<>();

	private static final Map<KnowledgeObject, Wrapper> WRAPPERS = new WeakHashMap<>();

	private WrapperFactory() {
	}

	/**
	 * Wraps objects of the given type (and of the types below it without a class of their own)
	 * by the given class, which needs a public constructor taking the {@link KnowledgeObject}.
	 */
	public static void registerWrapperClass(String typeName, Class<? extends Wrapper> wrapperClass) {
		WRAPPER_CLASSES.put(typeName, wrapperClass);
	}

	/**
	 * The wrapper of the object, <code>null</code> for <code>null</code>.
	 */
	public static Wrapper getWrapper(KnowledgeObject object) {
		if (object == null) {
			return null;
		}
		synchronized (WRAPPERS) {
			Wrapper known = WRAPPERS.get(object);
			if (known != null) {
				return known;
			}
		}
		Wrapper created = newWrapper(object);
		synchronized (WRAPPERS) {
			Wrapper known = WRAPPERS.putIfAbsent(object, created);
			return known != null ? known : created;
		}
	}

	/**
	 * The wrapper of the object of the given id and type (or a type below it), <code>null</code>
	 * if there is none.
	 */
	public static Wrapper getWrapper(TLID id, String typeName) {
		return getWrapper(PersistencyLayer.getKnowledgeBase().getKnowledgeObject(typeName, id));
	}

	private static Wrapper newWrapper(KnowledgeObject object) {
		String type = object.getTypeName();
		Class<? extends Wrapper> wrapperClass = WRAPPER_CLASSES.get(type);
		while (wrapperClass == null && type.lastIndexOf('.') > 0) {
			type = type.substring(0, type.lastIndexOf('.'));
			wrapperClass = WRAPPER_CLASSES.get(type);
		}
		if (wrapperClass == null) {
			return new Wrapper(object);
		}
		try {
			Constructor<? extends Wrapper> constructor = wrapperClass.getConstructor(KnowledgeObject.class);
			return constructor.newInstance(object);
		} catch (InvocationTargetException ex) {
			throw new IllegalStateException("Cannot wrap " + object, ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot wrap " + object + " by " + wrapperClass.getName(), ex);
		}
	}
}
