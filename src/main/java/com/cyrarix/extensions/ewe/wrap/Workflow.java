package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.Configuration;
import com.cyrarix.extensions.ewe.model.ConfigurationImpl;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.WrapperFactory;

import java.util.Collection;

/**
 * Wrapper of a deployed workflow version: its id (the name), version, rules type and
 * configuration.
 */
public class Workflow extends AbstractWorkflow {

	/**
	 * Type of the knowledge objects of workflow versions.
	 */
	public static final String OBJECT_NAME = "Workflow";

	static final String ATTR_NAME = "name";

	static final String ATTR_VERSION = "version";

	private static final String ATTR_RULES_TYPE = "rulesType";

	/**
	 * The definition of this version, handed on by the workflow cache that loads or creates it.
	 */
	private EWEWorkflow model;

	public Workflow(KnowledgeObject ko) {
		super(ko);
	}

	/**
	 * The wrapper of the given workflow version, <code>null</code> if there is none.
	 */
	public static Workflow getInstance(String anId, String aVersion) {
		for (KnowledgeObject theKO : PersistencyLayer.getKnowledgeBase().getAllKnowledgeObjects(OBJECT_NAME)) {
			if (anId.equals(theKO.getAttributeValue(ATTR_NAME)) && aVersion.equals(theKO.getAttributeValue(ATTR_VERSION))) {
				return (Workflow) WrapperFactory.getWrapper(theKO);
			}
		}
		return null;
	}

	public String getWorkflowVersion() {
		return tGetDataString(ATTR_VERSION);
	}

	/**
	 * The rules type, the key of the engine and object context in the {@link
	 * com.cyrarix.extensions.ewe.EWEConfiguration}.
	 */
	public String getRulesType() {
		return tGetDataString(ATTR_RULES_TYPE);
	}

	public void setRulesType(String aRulesType) {
		setValue(ATTR_RULES_TYPE, aRulesType);
	}

	/**
	 * The configuration stored by {@link ConfigurationImpl#storeConfigurations}, an empty one if
	 * none was stored.
	 */
	public Configuration getConfiguration() {
		Configuration theConf = (Configuration) getValue(ConfigurationImpl.ATTRIBUTE);
		return theConf != null ? theConf : new ConfigurationImpl(null, null, null, null);
	}

	/**
	 * The activities of the definition.
	 */
	public Collection<Activity> getActivities() {
		return getEWEWorkflow().getActivities().values();
	}

	@Override
	public EWEWorkflow getEWEWorkflow() {
		return model;
	}

	public void setEWEWorkflow(EWEWorkflow aModel) {
		model = aModel;
	}

}
