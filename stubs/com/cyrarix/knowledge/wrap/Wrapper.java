// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.Wrapper: the business view of a knowledge object.
package com.cyrarix.knowledge.wrap;

import com.cyrarix.basic.TLID;
import com.cyrarix.element.meta.MetaElementFactory;
import com.cyrarix.knowledge.objects.KnowledgeAssociation;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.model.TLClass;
import com.cyrarix.tool.boundsec.BoundObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Business object over a {@link KnowledgeObject}; its values are the object's attributes. There
 * is one wrapper per object, given by {@link WrapperFactory}.
 */
public class Wrapper implements BoundObject {

	private final KnowledgeObject handle;

	private final Map<String, Set<String>> roles = new HashMap<>();

	public Wrapper(KnowledgeObject handle) {
		this.handle = handle;
	}

	public KnowledgeObject tHandle() {
		return handle;
	}

	public TLID getID() {
		return handle.getObjectName();
	}

	public KnowledgeBase getKnowledgeBase() {
		return handle.getKnowledgeBase();
	}

	/**
	 * The value of the attribute, <code>null</code> for an attribute without value.
	 */
	public Object getValue(String attribute) {
		return handle.getAttributeValue(attribute);
	}

	public void setValue(String attribute, Object value) {
		handle.setAttributeValue(attribute, value);
	}

	/**
	 * The attribute's value as text, <code>null</code> for none.
	 */
	public String tGetDataString(String attribute) {
		Object value = handle.getAttributeValue(attribute);
		return value == null ? null : value.toString();
	}

	public String getName() {
		return tGetDataString("name");
	}

	/**
	 * The type of this object in the type model, <code>null</code> if it has none there.
	 */
	public TLClass tType() {
		return MetaElementFactory.getInstance().getMetaElement(handle.getTypeName());
	}

	/**
	 * The objects linked to this one by associations of the given type.
	 */
	public Collection<KnowledgeObject> getIncomingPartners(String associationType) {
		List<KnowledgeObject> result = new ArrayList<>();
		for (KnowledgeAssociation link : handle.getIncomingAssociations(associationType)) {
			result.add(link.getSourceObject());
		}
		return result;
	}

	/**
	 * Marks the object changed in the current transaction.
	 */
	public void touch() {
		getKnowledgeBase().touch(handle);
	}

	/**
	 * Deletes the object, with its links, in the current transaction.
	 */
	public void deleteKnowledgeObject() {
		getKnowledgeBase().deleteKnowledgeItem(handle);
	}

	/**
	 * Gives the user the role on this object (and on the objects whose security parent it is).
	 */
	public synchronized void addRole(String userName, String role) {
		roles.computeIfAbsent(userName, user -> new HashSet<>()).add(role);
	}

	public boolean hasAnyRole(Person person) {
		return person != null && hasAnyRole(person.getName());
	}

	/**
	 * Whether the user has a role on this object or on one of its security parents.
	 */
	public boolean hasAnyRole(String userName) {
		synchronized (this) {
			if (roles.containsKey(userName)) {
				return true;
			}
		}
		BoundObject parent = getSecurityParent();
		return parent instanceof Wrapper && ((Wrapper) parent).hasAnyRole(userName);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + handle + ")";
	}
}
