// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.WrapperAccessor: reads wrapper values.
package com.cyrarix.knowledge.wrap;

/**
 * Reads a property of a {@link Wrapper} as its attribute value.
 */
public class WrapperAccessor {

	public static final WrapperAccessor INSTANCE = new WrapperAccessor();

	public Object getValue(Object object, String property) {
		return ((Wrapper) object).getValue(property);
	}
}
