// Stand-in for the host platform's class com.cyrarix.dob.meta.MORepository: the registered types.
package com.cyrarix.dob.meta;

import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.ex.DuplicateTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Types by name, in registration order.
 */
public class MORepository {

	private final Map<String, MetaObject> types = new LinkedHashMap<>();

	public void addMetaObject(MetaObject type) throws DuplicateTypeException {
		if (types.containsKey(type.getName())) {
			throw new DuplicateTypeException("Type '" + type.getName() + "' is already registered.");
		}
		types.put(type.getName(), type);
	}

	public Collection<MetaObject> getMetaObjects() {
		return new ArrayList<>(types.values());
	}
}
