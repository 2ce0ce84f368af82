// Stand-in for the host platform's class com.cyrarix.base.chart.configurator.BarChartConfigurator.
package com.cyrarix.base.chart.configurator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.GradientBarPainter;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;

/**
 * Builds a vertical bar chart of a dataset, with plain bars until configured otherwise.
 */
public class BarChartConfigurator {

	private final JFreeChart chart;

	private final CategoryPlot plot;

	private final BarRenderer renderer;

	/**
	 * @param withLegend
	 *        Whether the chart shows a legend of the rows.
	 */
	public BarChartConfigurator(boolean withLegend, CategoryDataset aDataset) {
		chart = ChartFactory.createBarChart("", "", "", aDataset, PlotOrientation.VERTICAL, withLegend, false, false);
		plot = chart.getCategoryPlot();
		renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
	}

	public void useGradientPaint() {
		renderer.setBarPainter(new GradientBarPainter());
	}

	public void setMaximumBarWidth(double aWidth) {
		renderer.setMaximumBarWidth(aWidth);
	}

	public void setUpperMarginToRangeAxis(double aMargin) {
		plot.getRangeAxis().setUpperMargin(aMargin);
	}

	public void useIntegerValuesForRangeAxis() {
		plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	}

	/**
	 * Shows or hides the value of each bar.
	 */
	public void setItemLabelsVisible(boolean isVisible) {
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setBaseItemLabelsVisible(isVisible);
	}

	public void setRangeAxisLabel(String aLabel) {
		plot.getRangeAxis().setLabel(aLabel);
	}

	public void setDomainAxisLabel(String aLabel) {
		plot.getDomainAxis().setLabel(aLabel);
	}

	public JFreeChart getChart() {
		return chart;
	}
}
