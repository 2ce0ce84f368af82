// Stand-in for the host platform's command handler "refreshFilters": refreshes a filter component.
package com.cyrarix.base.chart.flex.control;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.AbstractCommandHandler;
import com.cyrarix.tool.boundsec.HandlerResult;

import java.util.Map;

/**
 * Calls {@link FilterRefreshable#refresh()} of the component, which sends its selection to its
 * slaves.
 */
public class RefreshFiltersCommandHandler extends AbstractCommandHandler {

	public RefreshFiltersCommandHandler(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object aModel, Map<String, Object> someArguments) {
		((FilterRefreshable) aComponent).refresh();
		return new HandlerResult();
	}
}
