// Stand-in for the host platform's class com.cyrarix.dob.identifier.ObjectKey: the key of a stored object.
package com.cyrarix.dob.identifier;

import com.cyrarix.basic.TLID;
import com.cyrarix.dob.MetaObject;

import java.util.Objects;

/**
 * Identifies a stored object by its type and id.
 */
public final class ObjectKey {

	private final MetaObject type;

	private final TLID name;

	public ObjectKey(MetaObject type, TLID name) {
		this.type = type;
		this.name = name;
	}

	public MetaObject getObjectType() {
		return type;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ObjectKey && type.getName().equals(((ObjectKey) other).type.getName()) && Objects.equals(name, ((ObjectKey) other).name);
	}

	@Override
	public int hashCode() {
		return type.getName().hashCode() * 31 + Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return type.getName() + ":" + name;
	}
}
