// Stand-in for the host platform's class com.cyrarix.layout.Control: a rendered part of a form.
package com.cyrarix.layout;

/**
 * A rendered part of a form, showing its model.
 */
public interface Control {

	/**
	 * The model this control shows.
	 */
	Object getModel();
}
