package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.util.ModelResolver;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

/**
 * Progress flow of the workflow instance that is the model of this component, given as a
 * {@link WorkflowInstance} or a {@link WorklistEntry}. One phase per agenda activity (see
 * {@link SimpleActivityPhaseModelGenerator}); the activity of the worklist entry is selected.
 */
public class SimpleActivityProgressFlowComponent extends ProgressFlowImageComponent {

	/**
	 * Takes the instance and the selected activity from the component's model.
	 */
	private static final ProcessContextProvider MODEL_CONTEXT = new ProcessContextProvider() {

		@Override
		public WorkflowInstance getWorkflowInstance(ProgressFlowImageComponent aComponent) {
			return ModelResolver.getWorkflowInstance(aComponent.getModel());
		}

		@Override
		public String getSelectedId(ProgressFlowImageComponent aComponent) {
			WorklistEntry theEntry = ModelResolver.getWorklistEntry(aComponent.getModel());
			return (theEntry == null) ? null : theEntry.getWorkflowProcessActivity().getModel().getId();
		}
	};

	public SimpleActivityProgressFlowComponent(InstantiationContext context, Config atts) throws ConfigurationException {
		super(context, atts);
	}

	@Override
	protected ProcessFlowModelGenerator getModelGenerator() {
		return new SimpleActivityPhaseModelGenerator();
	}

	@Override
	protected ProcessContextProvider getProcessContextProvider() {
		return MODEL_CONTEXT;
	}
}
