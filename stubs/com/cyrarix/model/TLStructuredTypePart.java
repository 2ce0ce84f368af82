// Stand-in for the host platform's class com.cyrarix.model.TLStructuredTypePart: an attribute of a type.
package com.cyrarix.model;

import com.cyrarix.model.annotate.TLSortOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * An attribute of a {@link TLClass}, with annotations by class. Each attribute has a
 * {@link TLSortOrder}; unless given, it is the attribute's place in its class.
 */
public class TLStructuredTypePart {

	private final String name;

	private final String typeName;

	private final boolean mandatory;

	private final Map<Class<?>, Object> annotations = new HashMap<>();

	public TLStructuredTypePart(String name, String typeName, boolean mandatory) {
		this.name = name;
		this.typeName = typeName;
		this.mandatory = mandatory;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name of the attribute's value type.
	 */
	public String getTypeName() {
		return typeName;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * The annotation of the given class, <code>null</code> for none.
	 */
	public synchronized <A> A getAnnotation(Class<A> annotationClass) {
		return annotationClass.cast(annotations.get(annotationClass));
	}

	public synchronized <A> void setAnnotation(Class<A> annotationClass, A annotation) {
		annotations.put(annotationClass, annotation);
	}

	@Override
	public String toString() {
		return name;
	}
}
