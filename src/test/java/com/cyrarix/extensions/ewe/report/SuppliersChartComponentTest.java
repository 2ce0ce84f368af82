/*
 * Checks that SuppliersChartComponent takes a category dataset sent by a master component and
 * charts it as stacked bars. The model is received before createChart is called. The asserted keys
 * show that rows dummy1, dummy2 and columns Acme, Bolt reach the plot in insertion order.
 */
package com.cyrarix.extensions.ewe.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarix.base.chart.component.AbstractImageComponent;
import com.cyrarix.base.chart.dataset.ExtendedCategoryDataset;
import com.cyrarix.basic.config.TypedConfiguration;

import java.util.Arrays;
import java.util.Collections;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

/**
 * Tests the chart of {@link SuppliersChartComponent}.
 */
public class SuppliersChartComponentTest {

	@Test
	public void chartsTheDatasetOfTheMasterAsStackedBars() throws Exception {
		SuppliersChartComponent component = new SuppliersChartComponent(null,
			TypedConfiguration.newConfig(AbstractImageComponent.Config.class, Collections.<String, String> emptyMap()));
		ExtendedCategoryDataset ratings = new ExtendedCategoryDataset();
		ratings.addValue(3, "dummy1", "Acme");
		ratings.addValue(1, "dummy2", "Acme");
		ratings.addValue(2, "dummy1", "Bolt");
		ratings.addValue(4, "dummy2", "Bolt");
		// The handler returns true when it takes the dataset; a null second argument is accepted
		// here.
		assertTrue(component.receiveModelSelectedByMasterEvent(ratings, null));

		JFreeChart chart = component.createChart("image");
		CategoryPlot plot = chart.getCategoryPlot();
		assertTrue(plot.getRenderer() instanceof StackedBarRenderer);
		CategoryDataset shown = plot.getDataset();
		// Rows are the series stacked in each bar and columns are the categories along the axis;
		// for example, the Bolt bar stacks 2 and 4.
		assertEquals(Arrays.asList("dummy1", "dummy2"), shown.getRowKeys());
		assertEquals(Arrays.asList("Acme", "Bolt"), shown.getColumnKeys());
		assertEquals(4, shown.getValue("dummy2", "Bolt").intValue());
		assertEquals(3, shown.getValue("dummy1", "Acme").intValue());
	}
}
