// Stand-in for the host platform's interface com.cyrarix.base.chart.flex.control.FilterRefreshable.
package com.cyrarix.base.chart.flex.control;

import com.cyrarix.base.chart.flex.exception.FilterRefreshException;

/**
 * A filter component that sends its current selection to its slaves on the command
 * refreshFilters.
 */
public interface FilterRefreshable {

	void refresh() throws FilterRefreshException;
}
