// Stand-in for the host platform's class com.cyrarix.dob.attr.MOAttributeImpl.
package com.cyrarix.dob.attr;

import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.sql.DBAttribute;

/**
 * Attribute of a given type, optional unless set mandatory.
 */
public class MOAttributeImpl implements DBAttribute {

	private final String name;

	private final MetaObject type;

	private boolean mandatory;

	private int sqlSize;

	public MOAttributeImpl(String name, MetaObject type) {
		this.name = name;
		this.type = type;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setSQLSize(int size) {
		this.sqlSize = size;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public MetaObject getMetaObject() {
		return type;
	}

	@Override
	public boolean isMandatory() {
		return mandatory;
	}

	@Override
	public int getSQLSize() {
		return sqlSize;
	}

	@Override
	public String toString() {
		return name;
	}
}
