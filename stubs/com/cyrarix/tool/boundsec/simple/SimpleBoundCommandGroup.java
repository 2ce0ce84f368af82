// Stand-in for the host platform's class com.cyrarix.tool.boundsec.simple.SimpleBoundCommandGroup: the standard command groups.
package com.cyrarix.tool.boundsec.simple;

import com.cyrarix.tool.boundsec.BoundCommandGroup;

/**
 * The standard command groups.
 */
public class SimpleBoundCommandGroup extends BoundCommandGroup {

	/** Commands that change objects. */
	public static final SimpleBoundCommandGroup WRITE = new SimpleBoundCommandGroup("write");

	private SimpleBoundCommandGroup(String anId) {
		super(anId);
	}
}
