// Stand-in for the host platform's class com.cyrarix.base.context.TLSubSessionContext: per-session values.
package com.cyrarix.base.context;

import com.cyrarix.basic.col.TypedAnnotatable;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for one sub session, keyed by property.
 */
public class TLSubSessionContext implements TypedAnnotatable {

	private final Map<TypedAnnotatable.Property<?>, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T> T get(TypedAnnotatable.Property<T> property) {
		return (T) values.get(property);
	}

	@Override
	public synchronized <T> void set(TypedAnnotatable.Property<T> property, T value) {
		values.put(property, value);
	}
}
