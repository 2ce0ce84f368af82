// Stand-in for the host platform's interface com.cyrarix.basic.util.Computation: a job with a result.
package com.cyrarix.basic.util;

/**
 * A job that computes a result.
 */
public interface Computation<T> {

	T run();
}
