// Stand-in for the host platform's class com.cyrarix.mig.html.layout.MainLayout: the top container of a screen.
package com.cyrarix.mig.html.layout;

import com.cyrarix.basic.config.InstantiationContext;

import javax.servlet.jsp.PageContext;

/**
 * The top container of a screen.
 */
public class MainLayout extends LayoutContainer {

	/**
	 * Request attribute under which the component rendering a JSP page is stored.
	 */
	public static final String COMPONENT_ATTRIBUTE = LayoutComponent.class.getName();

	/**
	 * Creates the main layout from its configuration.
	 */
	public MainLayout(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}

	/**
	 * The component whose JSP page is being rendered.
	 */
	public static LayoutComponent getComponent(PageContext aPageContext) {
		return (LayoutComponent) aPageContext.getRequest().getAttribute(COMPONENT_ATTRIBUTE);
	}
}
