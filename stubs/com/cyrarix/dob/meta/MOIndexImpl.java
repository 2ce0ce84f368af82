// Stand-in for the host platform's class com.cyrarix.dob.meta.MOIndexImpl: an index of a type.
package com.cyrarix.dob.meta;

import com.cyrarix.dob.sql.DBAttribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Index over attributes of a type, in the order given.
 */
public class MOIndexImpl {

	private final List<DBAttribute> attributes;

	private MOIndexImpl(DBAttribute[] attributes) {
		this.attributes = Collections.unmodifiableList(Arrays.asList(attributes.clone()));
	}

	/**
	 * The primary key over the given attributes.
	 */
	public static MOIndexImpl newPrimaryKey(DBAttribute... attributes) {
		return new MOIndexImpl(attributes);
	}

	public List<DBAttribute> getAttributes() {
		return attributes;
	}
}
