// Stand-in for the host platform's interface com.cyrarix.basic.col.Mapping.
package com.cyrarix.basic.col;

/**
 * Maps an object to another.
 */
public interface Mapping<S, T> {

	T map(S input);
}
