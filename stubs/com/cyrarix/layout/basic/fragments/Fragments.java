// Stand-in for the host platform's class com.cyrarix.layout.basic.fragments.Fragments: factory of HTML fragments.
package com.cyrarix.layout.basic.fragments;

import com.cyrarix.base.services.simpleajax.HTMLFragment;

/**
 * Factory of {@link HTMLFragment}s.
 */
public class Fragments {

	/**
	 * Fragment writing the given HTML source unchanged (not escaped).
	 */
	public static HTMLFragment htmlSource(String aSource) {
		return theOut -> theOut.append(aSource);
	}
}
