// Stand-in for the host platform's class com.cyrarix.layout.provider.WrapperLabelProvider: label of a wrapper is its name.
package com.cyrarix.layout.provider;

import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.layout.LabelProvider;

/**
 * Labels a {@link Wrapper} by its name, anything else by its text form.
 */
public class WrapperLabelProvider implements LabelProvider {

	/** The single instance. */
	public static final WrapperLabelProvider INSTANCE = new WrapperLabelProvider();

	@Override
	public String getLabel(Object anObject) {
		if (anObject instanceof Wrapper) {
			return ((Wrapper) anObject).getName();
		}
		return anObject == null ? "" : anObject.toString();
	}
}
