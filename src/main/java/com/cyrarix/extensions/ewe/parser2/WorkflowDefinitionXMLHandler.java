package com.cyrarix.extensions.ewe.parser2;

import com.cyrarix.basic.xml.XMLAttributeHelper;
import com.cyrarix.basic.xml.sax.SAXUtil;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.Actor;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.util.ModelConfigurations;
import com.cyrarix.extensions.ewe.util.ModelResources;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Reads a workflow definition: the root element carries the <code>id</code> and
 * <code>version</code> of the workflow and holds its <code>actors</code>,
 * <code>activities</code>, <code>resources</code> and <code>configs</code>.
 */
public class WorkflowDefinitionXMLHandler extends XMLHandler {

	/**
	 * Implemented by elements that can possess a configuration.
	 */
	public static interface ConfigAware {

		/**
		 * Sets the configuration as Map(String, String), <code>null</code> for none.
		 */
		void addConf(Map aConf);
	}

	/**
	 * The workflow read from a definition with its texts and configurations.
	 */
	public static class WorkflowParsingResult {

		private final EWEWorkflow workflow;

		private final ModelResources resources;

		private final ModelConfigurations configurations;

		WorkflowParsingResult(EWEWorkflow aWorkflow, ModelResources someResources, ModelConfigurations someConfigurations) {
			workflow = aWorkflow;
			resources = someResources;
			configurations = someConfigurations;
		}

		public EWEWorkflow getWorkflow() {
			return workflow;
		}

		public ModelResources getResources() {
			return resources;
		}

		public ModelConfigurations getConfigurations() {
			return configurations;
		}
	}

	/** State of a workflow version not yet running. */
	private static final int INITIAL_STATE = 1;

	private String id;

	private String version;

	private final Definition definition = new Definition();

	private WorkflowDefinitionXMLHandler() {
		registerHandler(ACTORS_TAG, new ActorsHandler(definition));
		registerHandler(ACTIVITIES_TAG, new ActivitiesHandler(definition));
		registerHandler(RESPURCES_TAG, new ResourcesHandler(definition));
		registerHandler(CONFIGS_TAG, new ConfigsHandler(definition));
	}

	/**
	 * Reads a workflow definition.
	 * 
	 * @param aModel
	 *        the definition XML
	 * @param aRules
	 *        the rules zip, kept unchanged as the rules of the workflow
	 */
	public static WorkflowParsingResult createWorkflowDefsFromXML(InputStream aModel, InputStream aRules) throws Exception {
		WorkflowDefinitionXMLHandler theHandler = new WorkflowDefinitionXMLHandler();
		SAXUtil.newSAXParser().parse(aModel, theHandler);
		Definition theDefinition = theHandler.definition;
		EWEWorkflow theWorkflow = ModelFactory.createWorkflow(theHandler.id, theHandler.version,
			theDefinition.activities.values(), theDefinition.actors.values(), aRules.readAllBytes(), INITIAL_STATE,
			EWEConfiguration.getInstance().getDefaultUpdateTimeout());
		return new WorkflowParsingResult(theWorkflow, theDefinition.resources, theDefinition.configurations);
	}

	@Override
	public void _startElement(String aURI, String aLocalName, String aQName, Attributes someAttributes) {
		id = XMLAttributeHelper.getAsStringOptional(someAttributes, ID_ATTRIBUTE);
		version = XMLAttributeHelper.getAsStringOptional(someAttributes, VERSION_ATTRIBUTE);
	}

	/**
	 * Collects the activities, actors, texts and configurations of the definition. A
	 * configuration reported again for the same key replaces the earlier one; <code>null</code>
	 * reports nothing.
	 */
	private static class Definition implements WFHolder {

		final Map<String, Activity> activities = new LinkedHashMap<>();

		final Map<String, Actor> actors = new LinkedHashMap<>();

		final ModelResources resources = new ModelResources();

		final ModelConfigurations configurations = new ModelConfigurations();

		@Override
		public void addActivity(String anId, Object anActivity) {
			activities.put(anId, (Activity) anActivity);
		}

		@Override
		public void addActor(String anId, Object anActor) {
			actors.put(anId, (Actor) anActor);
		}

		@Override
		public void addResource(String aKey, String aValue, String aLanguage, String aType) {
			resources.add(aLanguage, aKey, aType, aValue);
		}

		@Override
		public void addConf(Map aConf) {
			put(configurations.getWorkflowConf(), aConf);
		}

		@Override
		public void addActorConf(String aKey, Map aConf) {
			put(configurations.getActorConfs(), aKey, aConf);
		}

		@Override
		public void addActivityConf(String aKey, Map aConf) {
			put(configurations.getActivityConfs(), aKey, aConf);
		}

		@Override
		public void addPerfomerConf(String aKey, Map aConf) {
			put(configurations.getPerformerConfs(), aKey, aConf);
		}

		@SuppressWarnings("unchecked")
		private static void put(Map<String, String> aTarget, Map aConf) {
			if (aConf != null) {
				aTarget.putAll(aConf);
			}
		}

		@SuppressWarnings("unchecked")
		private static void put(Map<String, Map<String, String>> aTarget, String aKey, Map aConf) {
			if (aConf != null) {
				aTarget.put(aKey, aConf);
			}
		}
	}
}
