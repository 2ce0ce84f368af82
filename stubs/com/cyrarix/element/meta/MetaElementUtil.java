// Stand-in for the host platform's class com.cyrarix.element.meta.MetaElementUtil: attribute lookups.
package com.cyrarix.element.meta;

import com.cyrarix.dob.ex.NoSuchAttributeException;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lookups of the attributes of a {@link TLClass}.
 */
public final class MetaElementUtil {

	private MetaElementUtil() {
	}

	/**
	 * The attributes declared in the type itself.
	 */
	public static Collection<TLStructuredTypePart> getLocalMetaAttributes(TLClass type) {
		return type.getLocalParts();
	}

	/**
	 * The attributes of the type, those of its general types first.
	 */
	public static Collection<TLStructuredTypePart> getMetaAttributes(TLClass type) {
		List<TLStructuredTypePart> result = new ArrayList<>();
		if (type.getGeneralization() != null) {
			result.addAll(getMetaAttributes(type.getGeneralization()));
		}
		result.addAll(type.getLocalParts());
		return result;
	}

	/**
	 * The attribute of the name in the type or its general types.
	 */
	public static TLStructuredTypePart getMetaAttribute(TLClass type, String name) throws NoSuchAttributeException {
		for (TLStructuredTypePart part : getMetaAttributes(type)) {
			if (part.getName().equals(name)) {
				return part;
			}
		}
		throw new NoSuchAttributeException("No attribute '" + name + "' in " + type + ".");
	}
}
