// Stand-in for the host platform's class com.cyrarix.basic.StringID: a textual identifier.
package com.cyrarix.basic;

import java.io.Serializable;
import java.util.UUID;

/**
 * {@link TLID} holding a string.
 */
public class StringID extends TLID implements Serializable {

	private final String value;

	public StringID(String value) {
		this.value = value;
	}

	/**
	 * A new id from a random UUID.
	 */
	public static TLID createRandomID() {
		return new StringID(UUID.randomUUID().toString());
	}

	@Override
	public Object toStorageValue() {
		return value;
	}
}
