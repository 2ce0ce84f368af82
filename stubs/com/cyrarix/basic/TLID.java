// Stand-in for the host platform's class com.cyrarix.basic.TLID: an object identifier.
package com.cyrarix.basic;

/**
 * Identifier of a persistent object. Equal ids have the same class and storage value; the
 * external form ({@link #toString()}) is the storage value's text.
 */
public abstract class TLID {

	/**
	 * The value stored in the database for this id.
	 */
	public abstract Object toStorageValue();

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && toStorageValue().equals(((TLID) other).toStorageValue());
	}

	@Override
	public int hashCode() {
		return toStorageValue().hashCode();
	}

	@Override
	public String toString() {
		return toStorageValue().toString();
	}
}
