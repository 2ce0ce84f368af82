// Stand-in for the host platform's class com.cyrarix.dob.meta.MOStructureImpl: a structured type.
package com.cyrarix.dob.meta;

import com.cyrarix.dob.MOAttribute;
import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.ex.DuplicateAttributeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Type with named attributes in declaration order and a primary key; stored as a table.
 */
public class MOStructureImpl implements MetaObject {

	private final String name;

	private final Map<String, MOAttribute> attributes = new LinkedHashMap<>();

	private MOIndexImpl primaryKey;

	public MOStructureImpl(String name) {
		this.name = name;
	}

	public void addAttribute(MOAttribute attribute) throws DuplicateAttributeException {
		if (attributes.containsKey(attribute.getName())) {
			throw new DuplicateAttributeException("Attribute '" + attribute.getName() + "' exists in '" + name + "'.");
		}
		attributes.put(attribute.getName(), attribute);
	}

	public List<MOAttribute> getAttributes() {
		return Collections.unmodifiableList(new ArrayList<>(attributes.values()));
	}

	/**
	 * Sets the primary key, replacing any set before.
	 */
	public void setPrimaryKey(MOIndexImpl key) {
		this.primaryKey = key;
	}

	public MOIndexImpl getPrimaryKey() {
		return primaryKey;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public MetaObject copy() {
		return copyInto(new MOStructureImpl(name));
	}

	/**
	 * Gives the copy this type's attributes and key.
	 */
	protected <T extends MOStructureImpl> T copyInto(T copy) {
		((MOStructureImpl) copy).attributes.putAll(attributes);
		((MOStructureImpl) copy).primaryKey = primaryKey;
		return copy;
	}

	@Override
	public boolean isSubtypeOf(String typeName) {
		return name.equals(typeName);
	}

	@Override
	public String toString() {
		return name;
	}
}
