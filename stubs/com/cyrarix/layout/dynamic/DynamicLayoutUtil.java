// Stand-in for the host platform's class com.cyrarix.layout.dynamic.DynamicLayoutUtil: model lookup through enclosing components.
package com.cyrarix.layout.dynamic;

import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * Model lookup through the enclosing components of a layout.
 */
public class DynamicLayoutUtil {

	/**
	 * The model of the given component or, if it has none, of the nearest enclosing component
	 * that has one; <code>null</code> if none has.
	 */
	public static Object getEnclosingModel(LayoutComponent aComponent) {
		for (LayoutComponent theComp = aComponent; theComp != null; theComp = theComp.getParent()) {
			if (theComp.getModel() != null) {
				return theComp.getModel();
			}
		}
		return null;
	}
}
