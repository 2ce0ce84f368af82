// Stand-in for the host platform's class com.cyrarix.base.services.simpleajax.HTMLFragment: a piece of HTML written into a page.
package com.cyrarix.base.services.simpleajax;

import java.io.IOException;

/**
 * A piece of HTML written into a page.
 */
public interface HTMLFragment {

	/**
	 * Writes this fragment.
	 */
	void write(Appendable anOut) throws IOException;
}
