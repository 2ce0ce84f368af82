// Stand-in for the host platform's class com.cyrarix.tool.boundsec.BoundObject: an object access rights are bound to.
package com.cyrarix.tool.boundsec;

/**
 * An object access rights are bound to.
 */
public interface BoundObject {

	/**
	 * The object whose rights this object inherits, <code>null</code> for none.
	 */
	default BoundObject getSecurityParent() {
		return null;
	}
}
