/*
 * Reads and writes the values of a workflow instance as attributes of the knowledge object held
 * under WorkflowInstance.OBJECT_NAME and the instance id. Each method fetches that object anew
 * through getObject, then works attribute by attribute, by name. The bulk getters return new
 * collections, so changing them does not change the object.
 */
package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link Persistency} keeping the values of a workflow instance as attributes of the instance's
 * knowledge object, by name. Values are set within the caller's transaction.
 */
public class KnowledgeObjectPersistency implements Persistency {

	private static final KnowledgeObjectPersistency INSTANCE = new KnowledgeObjectPersistency();

	/**
	 * The instance named by the configuration (EWEConfiguration.persistencyClassName).
	 */
	public static KnowledgeObjectPersistency getInstance() {
		return INSTANCE;
	}

	/**
	 * Shared lookup for every method; nothing is cached, so each call sees the object the
	 * knowledge base gives at that moment.
	 */
	private static KnowledgeObject getObject(TLID anInstanceId) {
		return PersistencyLayer.getKnowledgeBase().getKnowledgeObject(WorkflowInstance.OBJECT_NAME, anInstanceId);
	}

	@Override
	public Object getValue(TLID anInstanceId, String aName) {
		return getObject(anInstanceId).getAttributeValue(aName);
	}

	@Override
	public Map getValues(TLID anInstanceId) {
		KnowledgeObject theObject = getObject(anInstanceId);
		Map<String, Object> theResult = new HashMap<>();
		for (String theName : theObject.getAttributeNames()) {
			theResult.put(theName, theObject.getAttributeValue(theName));
		}
		return theResult;
	}

	@Override
	public List getElementNames(TLID anInstanceId) {
		return new ArrayList<>(getObject(anInstanceId).getAttributeNames());
	}

	@Override
	public void setValue(TLID anInstanceId, String aName, Object aValue) {
		getObject(anInstanceId).setAttributeValue(aName, aValue);
	}

	@Override
	public void setValues(TLID anInstanceId, Map someValues) {
		KnowledgeObject theObject = getObject(anInstanceId);
		// The map is raw: each key is cast to String, so a non-String key throws
		// ClassCastException after the earlier entries have already been set.
		for (Object theEntry : someValues.entrySet()) {
			Map.Entry theValue = (Map.Entry) theEntry;
			theObject.setAttributeValue((String) theValue.getKey(), theValue.getValue());
		}
	}
}
