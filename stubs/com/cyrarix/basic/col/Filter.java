// Stand-in for the host platform's interface com.cyrarix.basic.col.Filter.
package com.cyrarix.basic.col;

/**
 * Decides which objects to keep.
 */
public interface Filter<T> {

	boolean accept(T anObject);
}
