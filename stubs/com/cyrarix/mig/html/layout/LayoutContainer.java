// Stand-in for the host platform's class com.cyrarix.mig.html.layout.LayoutContainer: a component holding child components.
package com.cyrarix.mig.html.layout;

import com.cyrarix.basic.config.InstantiationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A component holding child components.
 */
public class LayoutContainer extends LayoutComponent {

	private final List<LayoutComponent> children = new ArrayList<>();

	/**
	 * Creates the container from its configuration.
	 */
	public LayoutContainer(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}

	/**
	 * Places the given component in this container.
	 */
	public void addChild(LayoutComponent aChild) {
		children.add(aChild);
		aChild.setParent(this);
	}

	/**
	 * The child components.
	 */
	public List<LayoutComponent> getChildList() {
		return children;
	}

	@Override
	protected void receiveModelModifiedEvent(Object aModel, Object aChangedBy) {
		super.receiveModelModifiedEvent(aModel, aChangedBy);
		for (LayoutComponent theChild : children) {
			theChild.receiveModelModifiedEvent(aModel, aChangedBy);
		}
	}
}
