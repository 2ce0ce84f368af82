// Stand-in for the host platform's class com.cyrarix.basic.LongID: a numeric identifier.
package com.cyrarix.basic;

/**
 * {@link TLID} holding a long, stored as BIGINT.
 */
public class LongID extends TLID {

	private final long value;

	public LongID(long value) {
		this.value = value;
	}

	public long longValue() {
		return value;
	}

	@Override
	public Object toStorageValue() {
		return Long.valueOf(value);
	}
}
