package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.config.CommaSeparatedStringSet;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.annotation.Format;
import com.cyrarix.basic.config.annotation.ListBinding;
import com.cyrarix.basic.config.annotation.MapBinding;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.config.annotation.defaults.LongDefault;
import com.cyrarix.basic.module.ManagedClass;
import com.cyrarix.basic.module.ServiceDependencies;
import com.cyrarix.basic.module.TypedRuntimeModule;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module providing the EWE configuration.
 */
@ServiceDependencies(PersistencyLayer.Module.class)
public final class EWEConfiguration extends ManagedClass {

	private static final String PROPERTIES_CLASS_MAPPINGS_PREFIX = "class.";
	private static final String PROPERTIES_PERFORMER_MAPPINGS_PREFIX = "performer.";
	private static final String KEY_DEFAULT_PERFORMER            = "defaultPerformer";
	private static final String KEY_DEFAULT_TIMEOUT              = "defaultUpdateTimeout";
	private static final String KEY_EQUALITY_PREDICATES          = "equalityPredicates";
	private static final String KEY_TRANSFORM_ADONIS_MODEL       = "transform.adonis.model";
	private static final String KEY_TRANSFORM_ADONIS_RULES       = "transform.adonis.rules";

	private static final String KEY_WARNINGS_ON_MULTIPLE_EXECUTION_ACTORS = "warnOnMultipleExecutionActors";

	private static final String KEY_SHOW_ALL_WORKLISTENTRIES_FOR_SUPERUSER = "wleAccessForSuperuser";
	private static final String KEY_SHOW_REPRESENTATIVES         = "wleAccessForRepresentatives";

	private static final String KEY_PERSISTENCY_CLASS = "persistencyClass";
	private static final String KEY_HAS_MODELER = "hasModeler";
	private static final String RULES_TYPE_PREFIX 				= "rulesType.";
	private static final String SUBJECT_NAMES 					= "subjectNames";

	public static final String RULES_TYPE_SIMPLE 		= "simple";
	private static final String KEY_DEFAULT_RULES_TYPE 	= "default";
	private static final String ENGINE_CLASSNAME_POSTFIX = ".engine.class";
	private static final String OBJECTCONTEXT_CLASSNAME_POSTFIX = ".objectcontext.class";
	private static final String RULES_TRANSFORM_POSTFIX          = ".rules.transform";
	private static final String MODEL_TRANSFORM_POSTFIX          = ".model.transform";

	private Map<String, String> classMapping;

	private Map<String, String> performerMapping;

	private Collection<String> equalityPredicates;

	private String defaultPerformer;

	/**
	 * The constructor always overwrites this initializer; an unconfigured timeout reads as -1 from
	 * the LongDefault in Config.
	 */
	private long defaultTimeout = 1000L;

	private String transformAdonisModel;

	private String transformAdonisRules;

	private String defaultRulesType;

	private Map<String, String>  rulesTypeEngineClassNameMapping;

	private Map<String, String>  rulesTypeObjectContextClassNameMapping;

	private String persistencyClassName;

	private Persistency persistency; 

	private Map<String, String> rulesTypeRulesTransformMapping;
	private Map<String, String> rulesTypeModelTransformMapping;
	
	private String[] subjectNames;
	private boolean warnOnMultipleExecutionActors;

	private boolean allowAllWLEsForSuperuser;

	private boolean allowRepresentatives;

	public interface Config extends ManagedClass.ServiceConfiguration<EWEConfiguration> {
		String DEFAULT_RULES_TYPE = "defaultRulesType";
		String CLASS = "class";
		String PERFORMER = "performer";
		String ENGINE = "engine";
		String OBJECT_CONTEXT = "object-context";
		String RULES_TRANSFORM = "rules-transform";
		String MODEL_TRANSFORM = "model-transform";

		/**
		 * {@link MapBinding} of class mappings
		 * 
		 * @entryTag {@link #CLASS}
		 * @keyAttribute class name
		 */
		@MapBinding(tag = CLASS)
		Map<String, String> getClassMap();

		/**
		 * {@link MapBinding} of performer mappings
		 * 
		 * @entryTag {@link #PERFORMER}
		 * @keyAttribute class name
		 */
		@MapBinding(tag = PERFORMER)
		Map<String, String> getPerformerMap();

		/**
		 * {@link MapBinding} of engine class names
		 * 
		 * @entryTag {@link #ENGINE}
		 * @keyAttribute class name
		 */
		@MapBinding(tag = ENGINE)
		Map<String, String> getEngineMap();

		/**
		 * {@link MapBinding} of objectcontext class names
		 * 
		 * @entryTag {@link #OBJECT_CONTEXT}
		 * @keyAttribute class name
		 */
		@MapBinding(tag = OBJECT_CONTEXT)
		Map<String, String> getObjectContextMap();

		/**
		 * {@link MapBinding} of rules transformation xsl files
		 * 
		 * @entryTag {@link #RULES_TRANSFORM}
		 * @keyAttribute class name
		 */
		@MapBinding(tag = RULES_TRANSFORM)
		Map<String, String> getRulesTransformMap();

		/**
		 * {@link MapBinding} of model transformation xsl files
		 * 
		 * @entryTag {@link #MODEL_TRANSFORM}
		 * @keyAttribute class name
		 */
		@MapBinding(tag = MODEL_TRANSFORM)
		Map<String, String> getModelTransformMap();

		/**
		 * Used when a source XML file carries no rules type attribute.
		 */
		String getDefaultRulesType();

		String getTransformAdonisModel();

		String getTransformAdonisRules();

		String getPersistencyClassName();

		String getDefaultPerformer();

		/**
		 * Warnings on multiple execution actors are on unless the configuration turns them off.
		 */
		@BooleanDefault(true)
		boolean warnOnMultipleExecutionActors();

		/**
		 * The Name annotation sets the configuration attribute to the constant's value instead of
		 * one derived from the method name.
		 */
		@BooleanDefault(false)
		@Name(KEY_SHOW_ALL_WORKLISTENTRIES_FOR_SUPERUSER)
		boolean allowAllWLEsForSuperuser();
		/**
		 * Configured under the attribute name held in KEY_SHOW_REPRESENTATIVES rather than the
		 * method name.
		 */
		@BooleanDefault(false)
		@Name(KEY_SHOW_REPRESENTATIVES)
		boolean allowRepresentatives();

		@ListBinding
		List<String> getSubjectNames();

		/**
		 * Given as one comma-separated string, e.g. "name,type" becomes {name, type}; as a set,
		 * repeated entries collapse.
		 */
		@Format(CommaSeparatedStringSet.class)
		Set<String> getEqualityPredicates();

		/**
		 * A timeout left out of the configuration is -1.
		 */
		@LongDefault(-1L)
		long getDefaultTimeout();
	}

	public EWEConfiguration(InstantiationContext context, Config config) {
		super(context, config);

		// Loading mappings from the configuration
		classMapping = config.getClassMap();
		performerMapping = config.getPerformerMap();
		// These four maps are keyed by rules type. The per-type getters below return null for a
		// type with no entry.
		rulesTypeEngineClassNameMapping = config.getEngineMap();
		rulesTypeObjectContextClassNameMapping = config.getObjectContextMap();
		rulesTypeRulesTransformMapping = config.getRulesTransformMap();
		rulesTypeModelTransformMapping = config.getModelTransformMap();
		defaultRulesType = config.getDefaultRulesType();

		// The configured list is copied into an array once. Order and duplicates are kept as
		// configured.
		subjectNames = config.getSubjectNames().toArray(new String[0]);

		defaultPerformer = config.getDefaultPerformer();
		defaultTimeout = config.getDefaultTimeout();
		equalityPredicates = config.getEqualityPredicates();
		transformAdonisModel = config.getTransformAdonisModel();
		transformAdonisRules = config.getTransformAdonisRules();

		// Persistency class name; the instance is created lazily.
		persistencyClassName = config.getPersistencyClassName();

		warnOnMultipleExecutionActors = config.warnOnMultipleExecutionActors();
		allowAllWLEsForSuperuser = config.allowAllWLEsForSuperuser();
		allowRepresentatives = config.allowRepresentatives();
	}


	/**
	 * @return The Map of properties holding mappings from TL classes to EWE classes.
	 */
	public Map<String, String> getClassMapping() {
		// The configured map is returned as is, without a copy or a read-only wrapper.
		return classMapping;
	}

	/**
	 * @return The Map of properties holding mappings from internal performer names to EWE performer
	 *         definitions. Keys of this map are the alias performer names
	 *         in the rules, the Values of this map are the names of the performer object in EWE.
	 */
	public Map<String, String> getPerformerMapping() {
		// Keys are alias performer names from the rules; values are EWE performer object names.
		return performerMapping;
	}

	/**
	 * @return The default timeout for update operations.
	 */
	public long getDefaultUpdateTimeout() {
		return defaultTimeout;
	}

	
	/**
	 * @return The predicates of the properties defined by the mapping, which should be included in
	 *         the equality check of objects.
	 */
	public Collection<String> getEqualityPredicates() {
		// This is a read-only view, not a copy; callers cannot change the predicates through it.
		return Collections.unmodifiableCollection(equalityPredicates);
	}
	

	/**
	 * This method will return the {@link Persistency} interface, created on first access.
	 * 
	 * @return The persistency, or <code>null</code> if it could not be created.
	 */
	public Persistency getPersistency() {
		// A created instance is cached in this field; on failure it stays null, so every later
		// call repeats the lookup and logs again.
		if (persistency != null) {
			return persistency;
		}
		String pClassName = getPersistencyClassName();
		if (StringServices.isEmpty(pClassName)) {
			Logger.error("EWE Persistency class not defined. Check top-logic.xml.", this);
		}
		try {
			// The class must have a public static no-argument getInstance method, because invoke
			// is called with a null target; its result must be a Persistency.
			Class<?> theClass = Class.forName(pClassName);
			persistency = (Persistency) theClass.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			Logger.error("Class " + pClassName + " could not be created.", e, WorkflowServices.class);
		}
		return persistency;
	}


	/**
	 * The Knowledge base
	 */
	public KnowledgeBase getKnowledgeBase() {
		// This delegates to the persistency layer; the ServiceDependencies annotation on this
		// class declares that module as a dependency of this one.
		return PersistencyLayer.getKnowledgeBase();
	}

	/**
	 * @return The name of the performer to use, if none was specified in the other performer
	 *         mappings.
	 */
	public String getDefaultPerformer() {
		return defaultPerformer;
	}

	/**
	 * @return The name of the XSL file, which transforms EAS XML models into a
	 *         <code>EWE-Export</code> model
	 */
	public String getTransformAdonisModel() {
		return transformAdonisModel;
	}
	
	/**
	 * @return The name of the XSL file, which transforms EAS XML rules into a <code>EWE-Export</code>
	 *         rules model.
	 */
	public String getTransformAdonisRules() {
		return transformAdonisRules;
	}

	/**
	 * @return the name of the persistency class.
	 */
	public String getPersistencyClassName() {
		return persistencyClassName;
	}
	
	/**
	 * The rules type, which should be used for import from model to EWE and vice versa if the rules
	 * type attribute is missing in source xml file.
	 * 
	 * @return The default rules type
	 */
	public String getDefaultRulesType() {
		return defaultRulesType;
	}
	
	/**
	 * The name of engine class for a certain rules type. 
	 * Used for import from model to EWE.
	 * 
	 * @param aRulesType The rules type for which the engine class is needed.
	 * 
	 * @return The name of engine class
	 */
	public String getEngineClassName(String aRulesType) {
	    return rulesTypeEngineClassNameMapping.get(aRulesType);
	}

    /**
     * The class of the rules engine for a certain rules type.
     * 
     * @param aRulesType
     *            The rules type for which the engine class is needed.
     * 
     * @return The rules engine class.
	 * @throws ClassNotFoundException if none was found for given rules type.
	 * 
	 * @see #getEngineClassName(String)
     */
    public Class<?> getEngineClass(String aRulesType) throws ClassNotFoundException {
		// The name comes from the engine map; a rules type without an entry leaves no class name
		// to load.
		String theName = getEngineClassName(aRulesType);
		if (theName == null) {
			throw new ClassNotFoundException("No engine class for rules type " + aRulesType);
		}
		return Class.forName(theName);
	}

    /**
     * The name of object context class for a certain rules type. 
     * Used for import from model to EWE.
     * 
     * @param aRulesType The rules type for which the ObjectContext is needed.
     * 
     * @return The name of ObjectContext class
     */
    public String getObjectContextClassName(String aRulesType) {
        return rulesTypeObjectContextClassNameMapping.get(aRulesType);
    }
    
    /**
     * The class of the object context for a certain rules type.
     * 
     * @param aRulesType
     *            The rules type for which the ObjectContext is needed.
     * 
     * @return The ObjectContext class.
	 * @throws ClassNotFoundException if none was found for given rules type.
	 * 
	 * @see #getObjectContextClassName(String)
     */
    public Class<?> getObjectContextClass(String aRulesType) throws ClassNotFoundException {
		// The name comes from the object context map in the same way as the engine class.
		String theName = getObjectContextClassName(aRulesType);
		if (theName == null) {
			throw new ClassNotFoundException("No object context class for rules type " + aRulesType);
		}
		return Class.forName(theName);
	}
    
	/**
	 * The name of the XSL file which transforms rules from export schema
	 * to the format which will be executed by a certain rules engine class.
	 *
	 * @param aRulesType The rules type for which the transform is needed.
	 * 
	 * @return The name of rules transform XSL file
	 */
	public String getRulesTransform(String aRulesType) {
		return rulesTypeRulesTransformMapping.get(aRulesType);
	}

	/**
	 * The name of the model transformation XSL file for a certain rules type.
	 */
	public String getModelerModelTransform(String type) {
		return rulesTypeModelTransformMapping.get(type);
	}

	/**
     * @return The singleton instance of this application.
     */
    public static EWEConfiguration getInstance() {
        // This returns the instance held by the runtime module, not a new configuration.
        return Module.INSTANCE.getImplementationInstance();
    }

	/**
	 * This method lookups up the name of the EWE performer which is to use when importing
	 * the given logical performer name.
	 * 
	 * @param aPerformerName The logical performer name for an action.
	 * @return The name of the EWE performer which is to use for the given logical
	 *         performer name.
	 */
	public String getGlobalPerformerClass(String aPerformerName) {
		// Unknown names fall back to the entry mapped under the default performer's name, not to
		// that name itself. With mapping {A=X, def=Y} and default performer def, "B" yields Y. If
		// def has no entry either, the result is null.
		String theResult = getPerformerMapping().get(aPerformerName);
		if (theResult == null) {
			theResult = getPerformerMapping().get(getDefaultPerformer());
			// This warns on every unmapped lookup, not once per name.
			Logger.warn("No mapping found for " + aPerformerName + ". Using the default performer (" +
					theResult + ")", this);
		}
		return theResult;
	}


	/**
	 * A list of names of subjects.
	 * 
	 * A subject assigns a certain set of actions to actors
	 * 
	 * The names must be unique
	 * 
	 * @return never <code>null</code>
	 */
	public String[] getSubjectNames() {
		// This returns the internal array itself, so a caller writing into it changes the subject
		// names seen by all other callers.
		return this.subjectNames;
	}

	public boolean warnOnMultipleExecutionActors() {
		return this.warnOnMultipleExecutionActors;
	}

	/**
	 * @return the allowAllWLEsForSuperUser
	 */
	public boolean allowAllWLEsForSuperUser() {
		return this.allowAllWLEsForSuperuser;
	}

	/**
	 * @return the allowRepresentatives
	 */
	public boolean allowRepresentatives() {
		return this.allowRepresentatives;
	}

	/**
	 * Runtime module for {@link EWEConfiguration}.
	 */
	public static final class Module extends TypedRuntimeModule<EWEConfiguration> {

		/**
		 * Singleton {@link Module} instance.
		 */
		public static final Module INSTANCE = new Module();

		/**
		 * Ties the runtime module to this class so the module system creates an EWEConfiguration.
		 */
		@Override
		public Class<EWEConfiguration> getImplementation() {
			return EWEConfiguration.class;
		}
	}
}
