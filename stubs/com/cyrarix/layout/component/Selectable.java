// Stand-in for the host platform's class com.cyrarix.layout.component.Selectable: a component with a selection.
package com.cyrarix.layout.component;

/**
 * A component with a selection (a table, a tree).
 */
public interface Selectable {

	/**
	 * The selected object or collection of objects, <code>null</code> for none.
	 */
	Object getSelected();
}
