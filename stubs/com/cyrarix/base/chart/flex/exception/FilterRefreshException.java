// Stand-in for the host platform's class com.cyrarix.base.chart.flex.exception.FilterRefreshException.
package com.cyrarix.base.chart.flex.exception;

/**
 * Unchecked failure of {@link com.cyrarix.base.chart.flex.control.FilterRefreshable#refresh()}.
 */
public class FilterRefreshException extends RuntimeException {
}
