// Stand-in for the host platform's class com.cyrarix.util.check.UniqueID: the licence of this installation.
package com.cyrarix.util.check;

/**
 * The licence of this installation. There is no licence here, so it grants nothing.
 */
public final class UniqueID {

	private static final UniqueID INSTANCE = new UniqueID();

	private UniqueID() {
	}

	public static UniqueID getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the licence covers the workflow engine: never, there is no licence.
	 */
	public boolean hasEWE() {
		return false;
	}
}
