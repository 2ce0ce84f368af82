package com.cyrarix.extensions.ewe.layout;

import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.layout.LabelProvider;

/**
 * Labels a {@link WorkflowProcessActivity} by the name of its activity.
 */
public class WorkflowActivityResourceProvider implements LabelProvider {

	/**
	 * Labels an activity run with the activity's name in its workflow (the activity id if it has
	 * no name), never <code>null</code>.
	 */
	public static final WorkflowActivityResourceProvider ACTIVITY_INSTANCE = new WorkflowActivityResourceProvider();

	private WorkflowActivityResourceProvider() {
		// Shared instance only.
	}

	@Override
	public String getLabel(Object anObject) {
		WorkflowProcessActivity theActivity = (WorkflowProcessActivity) anObject;
		return ResourceHelper.getNameFor(theActivity.getProcess().getModel(), theActivity.getModel());
	}
}
