/*
 * Checks that ProcessStepChartComponent shows the same counts first as a bar chart and, after the
 * pie chart type is chosen, as a pie chart. createDataSet is overridden to return a fixed dataset
 * with Review 3 and Approve 1, so no process data is needed.
 */
package com.cyrarix.extensions.ewe.report;

import static org.junit.Assert.assertEquals;

import com.cyrarix.base.chart.component.AbstractImageComponent;
import com.cyrarix.base.chart.dataset.ExtendedCategoryDataset;
import com.cyrarix.basic.config.TypedConfiguration;

import java.util.Collections;

import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;
import org.junit.Test;

public class ProcessStepChartComponentTest {

	@Test
	public void testBarChartAndPieChartOfCounts() throws Exception {
		ExtendedCategoryDataset theCounts = new ExtendedCategoryDataset();
		theCounts.addValue(3, "Review", "");
		theCounts.addValue(1, "Approve", "");
		ProcessStepChartComponent theChart = new ProcessStepChartComponent(null,
			TypedConfiguration.newConfig(AbstractImageComponent.Config.class, Collections.emptyMap())) {
			@Override
			protected Dataset createDataSet(String anImageId) {
				return theCounts;
			}
		};
		// Before any selection, the chart is a category plot holding the dataset values, read here
		// with the empty column key.
		CategoryDataset theBars = theChart.createChart(null).getCategoryPlot().getDataset();
		assertEquals(3, theBars.getValue("Review", "").intValue());
		// The next createChart follows the new selection; selecting an unsupported type or the
		// current one changes nothing.
		theChart.selectChartType("pieChartType");
		// The pie uses the dataset's row keys as section keys, so Review and Approve each get
		// their single value.
		PieDataset thePie = ((PiePlot) theChart.createChart(null).getPlot()).getDataset();
		assertEquals(3, thePie.getValue("Review").intValue());
		assertEquals(1, thePie.getValue("Approve").intValue());
	}
}
