package com.cyrarix.extensions.ewe.model;

import com.cyrarix.model.TLStructuredTypePart;

/**
 * An input or output parameter of an activity or performer. Two parameters are equal when their
 * parameter paths are equal.
 */
public class ActivityParameter {

	private final String parameter;

	private final String localId;

	private final int contentType;

	/**
	 * @param aParameter
	 *        the attribute path from the workflow instance, e.g. <code>project.leader.name</code>
	 * @param aLocalId
	 *        the local name of the parameter, never <code>null</code>
	 * @param aContentType
	 *        0 for a property, 1 for an actor
	 */
	public ActivityParameter(String aParameter, String aLocalId, int aContentType) {
		parameter = aParameter;
		localId = aLocalId;
		contentType = aContentType;
	}

	/**
	 * Creates a property parameter for the given attribute of the workflow instance.
	 */
	public ActivityParameter(TLStructuredTypePart anAttribute) {
		this(anAttribute.getName(), "", 0);
	}

	public String getParameter() {
		return parameter;
	}

	public String getLocalId() {
		return localId;
	}

	/**
	 * @return 0 for a property, 1 for an actor.
	 */
	public int getContentType() {
		return contentType;
	}

	@Override
	public boolean equals(Object anObject) {
		return (anObject instanceof ActivityParameter) && parameter.equals(((ActivityParameter) anObject).parameter);
	}

	@Override
	public int hashCode() {
		return parameter.hashCode();
	}
}
