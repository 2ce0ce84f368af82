// Stand-in for the host platform's class com.cyrarix.base.chart.component.ChoiceJFreeChartComponent.
package com.cyrarix.base.chart.component;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart component whose user chooses among several chart types, given as resource keys; the
 * first type is chosen until another one is.
 */
public abstract class ChoiceJFreeChartComponent extends JFreeChartComponent {

	private List<String> chartTypes = new ArrayList<>();

	private String selection;

	public ChoiceJFreeChartComponent(InstantiationContext context, AbstractImageComponent.Config someAtts) throws ConfigurationException {
		super(context, someAtts);
	}

	protected void setSupportedChartTypes(List<String> someTypes) {
		chartTypes = new ArrayList<>(someTypes);
		selection = chartTypes.isEmpty() ? null : chartTypes.get(0);
	}

	/**
	 * @return The chosen chart type.
	 */
	public String getSelection() {
		return selection;
	}

	/**
	 * Chooses one of the supported chart types and calls {@link #chartTypeSelected()} when it
	 * changes.
	 */
	public void selectChartType(String aType) {
		if (chartTypes.contains(aType) && !aType.equals(selection)) {
			selection = aType;
			chartTypeSelected();
		}
	}

	/**
	 * Called after the user chose another chart type.
	 */
	protected void chartTypeSelected() {
		invalidate();
	}
}
