// Stand-in for the host platform's interface com.cyrarix.base.chart.util.ChartConstants.
package com.cyrarix.base.chart.util;

/**
 * Constants of the chart components; the extension uses none by name.
 */
public interface ChartConstants {
	// No constant is used.
}
