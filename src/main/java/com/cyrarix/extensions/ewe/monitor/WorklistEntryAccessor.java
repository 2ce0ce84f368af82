package com.cyrarix.extensions.ewe.monitor;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.layout.Accessor;
import com.cyrarix.layout.ReadOnlyAccessor;

/**
 * This {@link Accessor} provides the display properties of a {@link WorklistEntry}: its title is the
 * name of the entry's workflow instance; every other property is the attribute of that name of
 * the instance.
 */
public class WorklistEntryAccessor extends ReadOnlyAccessor<Object> {

	/**
	 * Shared instance.
	 */
	public static final Accessor INSTANCE = new WorklistEntryAccessor();

	/**
	 * Property of the title of the entry.
	 */
	public static final String PROPERTY_TITLE = "_title";

	/**
	 * A <code>null</code> entry has no properties.
	 */
	@Override
	public Object getValue(Object anObject, String aProperty) {
		if (anObject == null) {
			return null;
		}
		WorkflowInstance theWFI = ((WorklistEntry) anObject).getWorkflowProcess().getWorkflowInstance();
		if (PROPERTY_TITLE.equals(aProperty)) {
			return theWFI.getName();
		}
		return theWFI.getValue(aProperty);
	}
}
