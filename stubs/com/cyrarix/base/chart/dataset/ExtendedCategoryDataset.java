// Stand-in for the host platform's class com.cyrarix.base.chart.dataset.ExtendedCategoryDataset.
package com.cyrarix.base.chart.dataset;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Category dataset of the chart components.
 */
public class ExtendedCategoryDataset extends DefaultCategoryDataset {
	// All members are those of DefaultCategoryDataset.
}
