// Stand-in for the host platform's class com.cyrarix.basic.config.TypedConfiguration: builds Config objects.
package com.cyrarix.basic.config;

import com.cyrarix.basic.config.annotation.Format;
import com.cyrarix.basic.config.annotation.InstanceFormat;
import com.cyrarix.basic.config.annotation.ListBinding;
import com.cyrarix.basic.config.annotation.MapBinding;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.config.annotation.defaults.InstanceDefault;
import com.cyrarix.basic.config.annotation.defaults.LongDefault;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

/**
 * Makes configuration interfaces into objects over string values. A property's name is its
 * getter's name without "get"/"is" and with a lower-case first letter, or the {@link Name}
 * given. {@link MapBinding} entries are the values named "tag.key"; lists and sets are
 * comma-separated; an absent map, list or set is empty.
 */
public final class TypedConfiguration {

	private static Map<String, String> application;

	private TypedConfiguration() {
	}

	/**
	 * A proxy implementing the interface over the given values.
	 */
	public static <C> C newConfig(Class<C> configInterface, Map<String, String> values) {
		final Map<String, String> copy = new LinkedHashMap<>(values);
		InvocationHandler handler = (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
					case "equals": return proxy == args[0];
					case "hashCode": return System.identityHashCode(proxy);
					default: return configInterface.getName() + copy;
				}
			}
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			return value(method, copy);
		};
		return configInterface.cast(Proxy.newProxyInstance(configInterface.getClassLoader(), new Class<?>[] { configInterface }, handler));
	}

	/**
	 * All keys of the application configuration starting with the prefix, prefix stripped.
	 */
	public static Map<String, String> applicationValues(String prefix) {
		Map<String, String> result = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : application().entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				result.put(entry.getKey().substring(prefix.length()), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * The files "application.properties" on the class path; the first one found wins a key.
	 */
	private static synchronized Map<String, String> application() {
		if (application == null) {
			Map<String, String> values = new LinkedHashMap<>();
			try {
				Enumeration<URL> files = TypedConfiguration.class.getClassLoader().getResources("application.properties");
				while (files.hasMoreElements()) {
					Properties properties = new Properties();
					try (InputStream in = files.nextElement().openStream()) {
						properties.load(in);
					}
					for (String key : properties.stringPropertyNames()) {
						values.putIfAbsent(key, properties.getProperty(key).trim());
					}
				}
			} catch (IOException ex) {
				throw new IllegalStateException("Cannot read the application configuration.", ex);
			}
			application = values;
		}
		return application;
	}

	private static String propertyName(Method getter) {
		Name name = getter.getAnnotation(Name.class);
		if (name != null) {
			return name.value();
		}
		String result = getter.getName();
		for (String prefix : new String[] { "get", "is" }) {
			if (result.length() > prefix.length() && result.startsWith(prefix) && Character.isUpperCase(result.charAt(prefix.length()))) {
				result = result.substring(prefix.length());
				return Character.toLowerCase(result.charAt(0)) + result.substring(1);
			}
		}
		return result;
	}

	private static Object value(Method getter, Map<String, String> values) throws ReflectiveOperationException {
		String name = propertyName(getter);
		String text = values.get(name);
		Class<?> type = getter.getReturnType();
		MapBinding mapBinding = getter.getAnnotation(MapBinding.class);
		if (mapBinding != null || type == Map.class) {
			String tag = (mapBinding != null ? mapBinding.tag() : name) + ".";
			Map<String, String> result = new LinkedHashMap<>();
			for (Map.Entry<String, String> entry : values.entrySet()) {
				if (entry.getKey().startsWith(tag)) {
					result.put(entry.getKey().substring(tag.length()), entry.getValue());
				}
			}
			return result;
		}
		Format format = getter.getAnnotation(Format.class);
		if (format != null) {
			@SuppressWarnings("unchecked")
			Function<String, ?> parser = (Function<String, ?>) format.value().getDeclaredConstructor().newInstance();
			return parser.apply(text);
		}
		if (getter.getAnnotation(ListBinding.class) != null || type == List.class) {
			return split(text);
		}
		if (type == Set.class) {
			return new LinkedHashSet<>(split(text));
		}
		if (getter.getAnnotation(InstanceFormat.class) != null || getter.getAnnotation(InstanceDefault.class) != null) {
			InstanceDefault instanceDefault = getter.getAnnotation(InstanceDefault.class);
			Class<?> implementation = text != null ? Class.forName(text) : instanceDefault != null ? instanceDefault.value() : null;
			return implementation == null ? null : implementation.getDeclaredConstructor().newInstance();
		}
		if (type == boolean.class || type == Boolean.class) {
			BooleanDefault fallback = getter.getAnnotation(BooleanDefault.class);
			return text != null ? Boolean.valueOf(text) : Boolean.valueOf(fallback != null && fallback.value());
		}
		if (type == long.class || type == Long.class || type == int.class || type == Integer.class) {
			LongDefault fallback = getter.getAnnotation(LongDefault.class);
			long result = text != null ? Long.parseLong(text) : fallback != null ? fallback.value() : 0L;
			return type == int.class || type == Integer.class ? (Object) Integer.valueOf((int) result) : (Object) Long.valueOf(result);
		}
		if (type.isEnum()) {
			return text == null ? null : enumValue(type, text);
		}
		StringDefault fallback = getter.getAnnotation(StringDefault.class);
		return text != null ? text : fallback != null ? fallback.value() : null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> type, String text) {
		return Enum.valueOf((Class<? extends Enum>) type, text);
	}

	/**
	 * The trimmed, non-empty parts of comma-separated text; none for <code>null</code>.
	 */
	static List<String> split(String text) {
		List<String> result = new ArrayList<>();
		for (String part : text == null ? new String[0] : text.split(",")) {
			if (!part.trim().isEmpty()) {
				result.add(part.trim());
			}
		}
		return result;
	}
}
