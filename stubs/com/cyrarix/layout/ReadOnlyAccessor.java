// Stand-in for the host platform's class com.cyrarix.layout.ReadOnlyAccessor: an accessor that cannot write.
package com.cyrarix.layout;

/**
 * {@link Accessor} that refuses to write.
 */
public abstract class ReadOnlyAccessor<T> implements Accessor<T> {

	@Override
	public void setValue(T anObject, String aProperty, Object aValue) {
		throw new UnsupportedOperationException("Read-only property '" + aProperty + "'.");
	}
}
