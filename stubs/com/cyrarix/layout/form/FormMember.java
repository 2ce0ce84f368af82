// Stand-in for the host platform's class com.cyrarix.layout.form.FormMember: a named part of a form.
package com.cyrarix.layout.form;

import com.cyrarix.basic.col.TypedAnnotatable;

import java.util.HashMap;
import java.util.Map;

/**
 * A named part of a form (a field or a container of members) that can carry typed values.
 */
public abstract class FormMember implements TypedAnnotatable {

	private final String name;

	private boolean visible = true;

	private final Map<Property<?>, Object> properties = new HashMap<>();

	/**
	 * Creates a member with the given name.
	 */
	protected FormMember(String aName) {
		name = aName;
	}

	/**
	 * The name of this member, unique within its container.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Whether this member is shown.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Shows or hides this member.
	 */
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}

	/**
	 * Whether the values of this member are valid.
	 */
	public abstract boolean checkAll();

	@Override
	public <T> T get(Property<T> aProperty) {
		return aProperty.getType().cast(properties.get(aProperty));
	}

	@Override
	public <T> void set(Property<T> aProperty, T aValue) {
		properties.put(aProperty, aValue);
	}
}
