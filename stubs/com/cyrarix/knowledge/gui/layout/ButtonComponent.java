// Stand-in for the host platform's class com.cyrarix.knowledge.gui.layout.ButtonComponent: the button bar of a layout.
package com.cyrarix.knowledge.gui.layout;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * The button bar of a layout; it shows no model of its own.
 */
public class ButtonComponent extends LayoutComponent {

	/**
	 * Creates the button bar from its configuration.
	 */
	public ButtonComponent(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}
}
