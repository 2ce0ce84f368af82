// Stand-in for the host platform's class com.cyrarix.base.chart.component.JFreeChartComponent.
package com.cyrarix.base.chart.component;

import com.cyrarix.base.chart.ImageData;
import com.cyrarix.base.chart.util.ChartUtil;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.layout.DisplayContext;

import java.awt.Dimension;
import java.io.IOException;

import org.jfree.chart.JFreeChart;
import org.jfree.data.general.Dataset;

/**
 * Image component whose image is a JFreeChart made from a dataset.
 */
public abstract class JFreeChartComponent extends AbstractImageComponent {

	public JFreeChartComponent(InstantiationContext context, AbstractImageComponent.Config someAtts) throws ConfigurationException {
		super(context, someAtts);
	}

	/**
	 * The dataset the chart of the given image shows.
	 */
	protected abstract Dataset createDataSet(String anImageId);

	/**
	 * The chart of the given image.
	 */
	protected abstract JFreeChart createChart(String anImageId);

	/**
	 * Draws the chart of {@link #createChart(String)} at the given size.
	 */
	@Override
	public ImageData createImage(DisplayContext context, String imageId, String imageType, Dimension dimension) throws IOException {
		return ChartUtil.encode(isWriteToTempFile(), createChart(imageId).createBufferedImage(dimension.width, dimension.height));
	}
}
