// Stand-in for the host platform's class com.cyrarix.layout.form.component.SwitchEditCommandHandler: switches a form to edit mode.
package com.cyrarix.layout.form.component;

import com.cyrarix.base.services.simpleajax.AJAXCommandHandler;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.boundsec.simple.SimpleBoundCommandGroup;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.InViewModeExecutable;

import java.util.Map;

/**
 * Switches a {@link FormComponent} from view to edit mode.
 */
public class SwitchEditCommandHandler extends AJAXCommandHandler {

	/**
	 * Creates the handler from its configuration.
	 */
	public SwitchEditCommandHandler(InstantiationContext aContext, AJAXCommandHandler.Config aConfig) {
		super(aContext, copyAndInitIfGroupNull(aConfig, SimpleBoundCommandGroup.WRITE));
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object aModel, Map<String, Object> someArguments) {
		((FormComponent) aComponent).setComponentMode(FormComponent.EDIT_MODE);
		return new HandlerResult();
	}

	@Override
	@Deprecated
	public ExecutabilityRule createExecutabilityRule() {
		return InViewModeExecutable.INSTANCE;
	}
}
