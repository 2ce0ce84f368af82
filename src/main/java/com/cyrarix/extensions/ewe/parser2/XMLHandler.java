package com.cyrarix.extensions.ewe.parser2;

import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.xml.XMLAttributeHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityParameter;
import com.cyrarix.extensions.ewe.model.ActivityPerformer;
import com.cyrarix.extensions.ewe.model.Actor;
import com.cyrarix.extensions.ewe.model.ModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class extends the {@link RecursiveDispatchingHandler} by the tag and attribute names of the workflow
 * definition and the handlers for its substructures.
 */
public class XMLHandler extends RecursiveDispatchingHandler {
	
	/**
	 * Holder is an interface for elements that can possess activities, actors,
	 * resources and their configurations.
	 */
	  protected interface WFHolder extends WorkflowDefinitionXMLHandler.ConfigAware {
		  /**
		   * this method has to be implemented to create the actual Activity in the
		   * Object Graph
		   * 
		   * @param aName
		   *            the identifier of the activity
		   * @param anAct
		   *            the actual activity
		   */
		  public void addActivity(String aName, Object anAct);

		  /**
		   * this method has to be implemented to create the actual actor in the
		   * Object Graph
		   * 
		   * @param an
		   *            the identifier of the actor
		   * @param anAct
		   *            the actual actor
		   */
		  public void addActor(String an, Object anAct);
	  
		  /**
		   * Stores one resource entry: its key and value, the name of the enclosing language
		   * element, and the entry's type attribute.
		   */
		  public void addResource(String aKey, String aValue, String aLanguage, String aType);
		  
		  /**
		   * add the configuration for an actor.
		   * 
		   * @param aKey
		   *            the identifier of the actor
		   * @param aConf
		   *            the configuration as Map(String, String).
		   */
		  public void addActorConf(String aKey, Map aConf);
		  
		  /**
		   * add the configuration for an activity.
		   * 
		   * @param aKey
		   *            the identifier of the activity
		   * @param aConf
		   *            the configuration as Map(String, String).
		   */
		  public void addActivityConf(String aKey, Map aConf);
		  
		  /**
		   * add the configuration for a performer.
		   * 
		   * @param aKey
		   *            the identifier of the activity the performer belongs to
		   * @param aConf
		   *            the configuration as Map(String, String).
		   */
		  public void addPerfomerConf(String aKey, Map aConf);
	  }
	
	 /**
	  * Implemented by activities and performers. These collect the parameters that the input and
	  * output handlers pass up and supply the performer count for them.
	  */
	 protected interface InputOutputParameterHolder {

		  /**
		   * Adds the given parameter as an input parameter.
		   * 
		   * @param aPar
		   *            the input parameter
		   */
		  public void addInput(ActivityParameter aPar);

		  /**
		   * Adds the given parameter as an output parameter.
		   * 
		   * @param aPar
		   *            the output parameter
		   */
		  public void addOutput(ActivityParameter aPar);

		  /**
		   * Get the performer count. this is used for the performers.
		   * 
		   * @return int
		   *            the current performer count or -1 if no count is needed.
		   */
		  public int getCount();
	 }

    
	 /**
	  * Implemented by the input and output handlers. The parameter handler does not need to know
	  * which list its parameter ends up in.
	  */
	 protected interface ParameterHolder {

		  /**
		   * Adds the given parameter as an input or output parameter depending on
		   * the object beeing a InputHandler or a OutputHandler.
		   * 
		   * @param aPar
		   *            the parameter
		   */
		  public void addParameter(ActivityParameter aPar);
          /**
           * Get the performer count. this is used for the parameters.
           * @return int
           *            the current performer count or -1 if no count is needed
           */
          public int getCount();
	 }


	   protected static String VALUE_TAG = "value";
	   protected static String TYPE_TAG = "type";
	   protected static String CONSTRAINT_TAG = "constraint";
	   protected static String HANDLER_TAG = "handler";
	   protected static String ARG_TAG = "arg";
	   protected static String OPTION_TAG = "option";
	   protected static String ACTORS_TAG = "actors";
	   protected static String ACTOR_TAG = "actor";
	   protected static String PARAMETER_TAG = "parameter";
	   protected static String ACTIVITIES_TAG = "activities";
	   protected static String ACTIVITY_TAG = "activity";
	   protected static String PERFORMER_TAG = "performer";
	   protected static String INPUT_TAG = "input";
	   protected static String OUTPUT_TAG = "output";
	   protected static String REQUIRES_TAG = "requires";
	   protected static String DEPENDENCY_TAG = "dependency";
	   protected static String MODE_TAG = "mode";
	   protected static String RESPURCES_TAG = "resources";
	   protected static String LANGUAGE_TAG = "language";
	   protected static String ENTRY_TAG = "entry";
	   protected static String CONFIGS_TAG = "configs";
	   protected static String CONFIG_TAG = "config";
	  
	   protected static String ID_ATTRIBUTE = "id";
	   protected static String LOCAL_ID_ATTRIBUTE = "local_id";
	   protected static String TYPE_ATTRIBUTE = "type";
	   protected static String VALUE_ATTRIBUTE = "value";
	   protected static String VERSION_ATTRIBUTE = "version";
	   protected static String MODE_ATTRIBUTE = "mode";
	   protected static String ACTOR_ATTRIBUTE = "actor";
	   protected static String EXEC_ACTOR_ATTRIBUTE = "executing_actor";
	   protected static String TIME_ATTRIBUTE = "time";
	   protected static String LAGUAGE_NAME_ATTRIBUTE = "name";
	   protected static String RESOURCE_ENTRY_KEY_ATTRIBUTE = "key";
	   protected static String RESOURCE_ENTRY_TYPE_ATTRIBUTE = "type";
	   protected static String RESOURCE_ENTRY_VALUE_ATTRIBUTE = "value";
	  
 
	   public static String SINGLE_ACTOR_TYPE_VALUE = "user";
	   public static String MULTI_ACTOR_TYPE_VALUE = "multi";
	   
	   public static String OPTION_CONSTRAINT_TYPE_VALUE = "option";
	   public static String MANAGED_CONSTRAINT_TYPE_VALUE = "managed";
	   public static String NOT_EMPTY_CONSTRAINT_TYPE_VALUE = "not_empty";
	   public static String NOT_NULL_CONSTRAINT_TYPE_VALUE = "not_null";
	   
	   public static String INTERACTIVE_ACTIVITY_MODE_VALUE = "interactive";
	   public static String AUTOMATIC_ACTIVITY_MODE_VALUE = "automatic";
	   
	   public static String STANDARD_PERFROMER_TYPE_VALUE = "standard";
	   public static String ABS_TO_PERFROMER_TYPE_VALUE = "absolute";
	   public static String REL_TO_PERFROMER_TYPE_VALUE = "relative";
	   
	   public static String PROPERTY_PARAMETER_TYPE_VALUE = "property";	   
	   public static String ACTOR_PARAMETER_TYPE_VALUE = "actor";	   

	 	
       /**
        * converts a String timestring "xxxdxxh..." into a minute value long. if a part with a certain symbol is missing, it will
        * not be evaluated. If you have to work with timestamps please rewrite this method. 
        *
        * @param aTimeString
        * @return long
        */
	private static long timeToMinutes(String aTimeString) {
		  long theResult = 0;
		  if (!(StringServices.isEmpty(aTimeString))) {
			  // Days, hours and minutes are each optional but must appear in that order; groups 2,
			  // 4 and 6 hold their digits. For example, "1d2h30m" gives 1*24*60 + 2*60 + 30 = 1590
			  // minutes, and "45m" gives 45. An empty or null string yields 0.
			  java.util.regex.Pattern thePattern = Pattern.compile("((\\d+)d)?((\\d+)h)?((\\d+)m)?");
			  java.util.regex.Matcher theMatcher = thePattern.matcher(aTimeString);
			  if (!theMatcher.matches()) {
			    return -1;
			  }
			  if (theMatcher.group(2) != null) {
		        theResult += (Long.parseLong(theMatcher.group(2))*24*60);
			  }
			  if (theMatcher.group(4) != null) {
		        theResult += (Long.parseLong(theMatcher.group(4))*60);
			  }
			  if (theMatcher.group(6) != null) {
		        theResult += Long.parseLong(theMatcher.group(6));
			  }
			  
			}
			return theResult;
	}
	    
     
	/**
	 * Handles the activities container element. Each nested activity element is built by a single
	 * shared ActivityHandler and reported to the given holder.
	 */
	protected static class ActivitiesHandler extends RecursiveDispatchingHandler {
		public ActivitiesHandler(WFHolder aParent) {
		  registerHandler(ACTIVITY_TAG, new ActivityHandler(aParent));
		}
	}

	/**
	 * Creates an Activity for an identifying string. Restores the other data to
	 * the activity as long as the substructures are not complet
	 */
	 protected static class ActivityHandler extends RecursiveDispatchingHandler implements InputOutputParameterHolder, WorkflowDefinitionXMLHandler.ConfigAware {

		private String id;

		private String actor;

		private int mode;

		private Set dependency;

		private List performer;

		private List input;

		private List output;

		private int performerCount;

		private WFHolder parent = null;

		private Map conf;

		/**
		 * An empty or missing mode means the same as "interactive" (1), and "automatic" maps to 7.
		 * Any other value aborts parsing.
		 */
		public void setMode(String aModeString) throws SAXException {
			if (StringServices.isEmpty(aModeString)) {
			    // default: interactive
				mode = 1;
			}
			else if (AUTOMATIC_ACTIVITY_MODE_VALUE.equals(aModeString)) {
				mode = 7;
			}
			else if (INTERACTIVE_ACTIVITY_MODE_VALUE.equals(aModeString)) {
				mode = 1;
			}
			else {
			   throw new SAXException ("Invalid mode for activity.");
			}
		}
 		
		/**
		 * One child handler per tag is created here and reused for every nested element of that
		 * tag. This is why the children write their results back into this handler's fields.
		 */
		public ActivityHandler(WFHolder aParent) {
			parent = aParent;
			id = null;
			actor = null;
			performer = new ArrayList<>();
			dependency = new HashSet<>();
			registerHandler(PERFORMER_TAG, new PerformerHandler(this ));
			registerHandler(DEPENDENCY_TAG, new DependencyHandler(this ));
			registerHandler(ACTOR_TAG, new ActorRefHandler(this ));
			registerHandler(INPUT_TAG, new InputHandler(this));
			registerHandler(OUTPUT_TAG, new OutputHandler(this));
			registerHandler(MODE_TAG, new ModeHandler(this ));
			registerHandler(CONFIGS_TAG, new ConfigsHandler(this));
		}
		  
		  
        @Override
        public void addConf(Map aConf) {
            conf = aConf;
            
        }
	    
    	@Override
		public void _startElement(String aURI, String aLocalName, String aQName, Attributes anAttributes)
		          throws SAXException {
		      id = XMLAttributeHelper.getAsStringOptional(anAttributes, ID_ATTRIBUTE);
		      this.setMode(XMLAttributeHelper.getAsStringOptional(anAttributes, MODE_ATTRIBUTE));
		      actor = XMLAttributeHelper.getAsStringOptional(anAttributes, ACTOR_ATTRIBUTE);
		      // This handler is reused for every activity element, so the per-activity lists and
		      // the performer count are reset on each start. Attribute values set here may later
		      // be overridden by the mode and actor child elements, which are processed after this
		      // method.
		      performer = new ArrayList<>();
		      input = new ArrayList<>();
		      output = new ArrayList<>();
		      performerCount = 0;
		}
		
	    @Override
        public void _endElement(String aURI, String aLocalName, String aQName) throws SAXException {
		     Activity theActivity =
                ModelFactory.createActivity(id,
		                                    actor, 
		                                    input, 
		                                    output,
		                                    performer,
		                                    mode,
		                                    dependency);
		    		
			parent.addActivity(theActivity.getId(), theActivity);
			// The configuration is keyed by the raw id attribute, while the activity itself is
			// registered under the id the created activity reports.
			parent.addActivityConf(id, conf);
			// Cleared so that an activity without a configs child passes null instead of the
			// previous activity's configuration.
			conf = null;
			// The dependency set is not reset at start. The dependency child replaces it, and a
			// later activity without that child gets this empty set instead of the previous
			// activity's ids.
			dependency = Collections.emptySet();
			
		}
		
	    @Override
        public void addInput(ActivityParameter aPar) {
		  input.add(aPar);
		}

		@Override
        public void addOutput(ActivityParameter aPar) {
		 output.add(aPar);
		}
		
		@Override
        public int getCount() {
			return -1;
		}
	 }
	 
    /**
     * Sets the dependency ids of the enclosing activity.
     */
    protected static class DependencyHandler extends DefaultHandler {
        ActivityHandler parent;
        
        public DependencyHandler (ActivityHandler aParent) {
            parent = aParent;
        }
        
        @Override
        public void startElement (String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
          // A comma-separated id list. Duplicate ids collapse in the set, and an empty or missing
          // attribute gives an empty set.
          String theId = XMLAttributeHelper.getAsStringOptional(attributes, ID_ATTRIBUTE);
          Set theDependency;
          if (StringServices.isEmpty(theId)) {
            theDependency = new HashSet<>();
          } else {
            theDependency = new HashSet<>(StringServices.toList(theId, ','));
          }
          
          // This replaces, rather than merges into, any set from an earlier dependency element of
          // the same activity.
          parent.dependency = theDependency;
        }
    }

	/**
	 * Builds one ActivityPerformer per performer element and appends it to the enclosing
	 * activity's performer list.
	 */
	protected static class PerformerHandler extends RecursiveDispatchingHandler implements InputOutputParameterHolder, WorkflowDefinitionXMLHandler.ConfigAware {

		private String id;

		private int type;
		
		private long time;
		
		private String execActor;

		private List input;

		private List output;
		
		private ActivityHandler parent = null;

		private Map conf;
		
		@Override
        public void addInput(ActivityParameter anIn) {
			input.add(anIn);
		}
		
		@Override
        public void addOutput(ActivityParameter anOut) {
			output.add(anOut);
		}
		
		@Override
        public int getCount() {
			return parent.performerCount;
		}
		
		
		 
	    @Override
        public void addConf(Map aConf) {
	        conf = aConf;
	    }

	    
		public PerformerHandler(ActivityHandler aParent) {
			parent = aParent;
			id = null;
			time = 0;
			execActor = null;
			registerHandler(INPUT_TAG, new InputHandler(this));
			registerHandler(OUTPUT_TAG, new OutputHandler(this));
			registerHandler(CONFIGS_TAG, new ConfigsHandler(this));
		}

	    @Override
        public void _startElement(String aURI, String aLocalName, String aQName, Attributes anAttributes)
		          throws SAXException {
			id = XMLAttributeHelper.getAsStringOptional(anAttributes, ID_ATTRIBUTE);
			String theTypeString = XMLAttributeHelper.getAsStringOptional(anAttributes, TYPE_ATTRIBUTE);
			// 0: standard, 1: absolute timed, 2: relative timed
			if (StringServices.isEmpty(theTypeString)) {
				type = 0;
			}
			else if (STANDARD_PERFROMER_TYPE_VALUE.equals(theTypeString)) {
				type = 0;
			}
			else if (ABS_TO_PERFROMER_TYPE_VALUE.equals(theTypeString)) {
				type = 1;
			}
			else if (REL_TO_PERFROMER_TYPE_VALUE.equals(theTypeString)) {
				type = 2;
			}
			else {
			   throw new SAXException ("Invalid type for performer.");
			}
            time = 0;
            String theTimeString = XMLAttributeHelper.getAsStringOptional(anAttributes, TIME_ATTRIBUTE);
            // A time is accepted only for absolute (1) and relative (2) performers. A negative
            // result from timeToMinutes is rejected.
            if (!StringServices.isEmpty(theTimeString)) {
                if (type == 0) {
                    throw new SAXException ("No timeout allowed for standard performer.");
                }
                time = XMLHandler.timeToMinutes(theTimeString);
                if (time < 0) {
                    throw new SAXException ("Invalid time for performer.");
                }
            } 
            execActor = XMLAttributeHelper.getAsStringOptional(anAttributes, EXEC_ACTOR_ATTRIBUTE);
			input = new ArrayList<>();
			output = new ArrayList<>();
			// The count is reset to 0 at each activity start and raised here before the children
			// are read, so the first performer of an activity is numbered 1, the second 2, and so
			// on. Parameters nested in this performer see the same number through getCount.
			parent.performerCount++;
		}
		
        @Override
        public void _endElement(String aURI, String aLocalName, String aQName) throws SAXException {
            // parent.performerCount still holds this performer's number here, because the next
            // performer's start has not run yet.
            ActivityPerformer theAP = new ActivityPerformer(id, type, execActor, parent.performerCount, time, input, output);
            parent.performer.add(theAP);
            // Performer configurations are keyed by the id of the enclosing activity, not by the
            // performer's own id.
            parent.parent.addPerfomerConf(parent.id, conf);
            conf = null;
        }
	}

	/**
	 * The input handler creates the depending parameters and passes them to its
	 * parent as input parameters. It works similar to all the other depending
	 * handlers.
	 */
  protected static class InputHandler extends RecursiveDispatchingHandler implements ParameterHolder {

	private InputOutputParameterHolder parent = null;

	public InputHandler(InputOutputParameterHolder aParent) {
		parent = aParent;
		registerHandler(PARAMETER_TAG, new ParameterHandler(this));
	}

	@Override
    public void addParameter(ActivityParameter aPar) {
	  parent.addInput(aPar);
	}
    

	@Override
    public int getCount() {
		return parent.getCount();
	}
  }
 
 protected static class OutputHandler extends RecursiveDispatchingHandler implements ParameterHolder {

	    private InputOutputParameterHolder parent = null;
	    
	    public OutputHandler(InputOutputParameterHolder aParent) {
	        parent = aParent;
	        registerHandler(PARAMETER_TAG, new ParameterHandler(this));
	    }
	    
	    
	    @Override
        public void addParameter(ActivityParameter aPar) {
	        parent.addOutput(aPar);

	    }
	    

	    @Override
        public int getCount() {
	        return parent.getCount();
	    }
  }

	/**
	 *  Read the XML structure of a Parameter and creates coressonding ActivityParameter to it.
	 * irrespectively wether it is an input parameter or an output parameter.
	 */
	protected static class ParameterHandler extends DefaultHandler {

		ParameterHolder parent;

		public ParameterHandler(ParameterHolder aParent) {
			parent = aParent;
		}

		@Override
        public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			String theId  =
                XMLAttributeHelper.getAsStringOptional(attributes, ID_ATTRIBUTE);
            // An id is mandatory. A missing local_id becomes an empty string, and a missing or
            // empty type means a property parameter (0).
            if (StringServices.isEmpty(theId)) {
                throw new SAXException("Parameter id must not be empty.");   	
            }
            String theLocalId  =
                XMLAttributeHelper.getAsStringOptional(attributes, LOCAL_ID_ATTRIBUTE);
            if (theLocalId == null) {
            	theLocalId = "";
            }
			String theTypeString  =
				XMLAttributeHelper.getAsStringOptional(attributes, TYPE_ATTRIBUTE);
			// 0: property value, 1: actor.
			int theType;
			
			// 0: property value, 1: actor
			if (PROPERTY_PARAMETER_TYPE_VALUE.equals(theTypeString)) {
			   theType = 0;
			}
			else if (ACTOR_PARAMETER_TYPE_VALUE.equals(theTypeString)) {
			   theType = 1;
			}
			else if (StringServices.isEmpty(theTypeString)) {
			   theType = 0;
			}
			
			else {
				throw new SAXException("Invalid type for parameter.");				
			}
			parent.addParameter(new ActivityParameter(theId, theLocalId, theType));
		}
	}

	/**
	 * Handles the actors container element. The nested actor handler reaches the holder through
	 * this handler's parent field.
	 */
	protected static class ActorsHandler extends RecursiveDispatchingHandler {

		private WFHolder parent = null;

		public ActorsHandler(WFHolder aParent) {
			parent = aParent;
			registerHandler(ACTOR_TAG, new ActorHandler(this));
		}

	}

  protected static class ActorHandler extends RecursiveDispatchingHandler implements WorkflowDefinitionXMLHandler.ConfigAware {

	ActorsHandler parent;
	Actor actor;
	Map conf;

	public ActorHandler(ActorsHandler aParent) {
		parent = aParent;
		registerHandler(CONFIGS_TAG, new ConfigsHandler(this));
	}

    @Override
    public void addConf(Map aConf) {
        conf = aConf;
    }

	@Override
    public void _startElement(String uri, String locNameSpace, String qName, Attributes attributes)
		throws SAXException {
		String theId =
			XMLAttributeHelper.getAsStringOptional(attributes, ID_ATTRIBUTE);
		// The actor type is read from the mode attribute. A missing or empty value is treated like
		// "multi" (0).
		String theTypeString =
			XMLAttributeHelper.getAsStringOptional(attributes, MODE_ATTRIBUTE);
		int theType;
		
		// 0: multi, 1: single user
		if (MULTI_ACTOR_TYPE_VALUE.equals(theTypeString)) {
		   theType = 0;
		}
		else if (SINGLE_ACTOR_TYPE_VALUE.equals(theTypeString)) {
		   theType = 1;
		}
		else if (StringServices.isEmpty(theTypeString)) {
		    // handle default
		   theType = 0;
		}
		
		else {
			throw new SAXException("Invalid type for actor.");
		}
		
			actor =  ModelFactory.createActor(theId, theType);
			parent.parent.addActorConf(theId, conf);
	}

   @Override
    public void _endElement(String namespaceURI, String localName, String qName)
		throws SAXException {  
	 // The actor was created at start, so its id is taken from the created object.
	 String theId = actor.getId();
     parent.parent.addActor(theId, actor);
     parent.parent.addActorConf(theId, conf);
     // Cleared so that the next actor does not inherit this actor's configuration.
     conf = null;
     
	}
}

/**
 * Sets the actor of the parent activity from the id attribute.
 */
 protected static class ActorRefHandler extends DefaultHandler {

	ActivityHandler parent;

	public ActorRefHandler(ActivityHandler aParent) {
		parent = aParent;
	}

	@Override
    public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String theId =
			XMLAttributeHelper.getAsStringOptional(attributes, ID_ATTRIBUTE);
		// This overrides the actor attribute given on the activity element itself, because
		// children are handled after the activity's start.
		parent.actor = theId;
	}

}

/**
 * Sets the mode of the parent activity from the id attribute.
 */
 protected static class ModeHandler extends DefaultHandler {

	ActivityHandler parent;

	public ModeHandler(ActivityHandler aParent) {
		parent = aParent;
	}

	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
		// The mode is read from the id attribute of the mode element and accepts the same values
		// as the activity's mode attribute.
		String theId =
			XMLAttributeHelper.getAsStringOptional(attributes, ID_ATTRIBUTE);
		parent.setMode(theId);
	}

}

 protected class ResourcesHandler extends RecursiveDispatchingHandler {
   public ResourcesHandler(WFHolder aParent) {
	 registerHandler(LANGUAGE_TAG, new LanguageHandler(aParent));
	}

 }

/**
 * gets the language name from the attributes for further information
 * 
 */
 protected class LanguageHandler extends RecursiveDispatchingHandler {
   String language;
   WFHolder wf;
   
   public LanguageHandler(WFHolder aParent) {
	 registerHandler(ENTRY_TAG, new EntryHandler(this));
	 wf = aParent;
	}
	@Override
    public void _startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
		// Entries nested in this language element are stored under this name, which stays set
		// until the next language element starts.
		language = XMLAttributeHelper.getAsStringOptional(attributes, LAGUAGE_NAME_ATTRIBUTE);
	}
	
	public void addResource (String aKey, String aValue, String aType) {
	  wf.addResource(aKey, aValue, language, aType);
	}
 }

/**
 * Reads a resource entry and passes it to the enclosing language handler.
 */
protected static class EntryHandler extends DefaultHandler {

	LanguageHandler parent;

	public EntryHandler(LanguageHandler aParent) {
		parent = aParent;
	}

	@Override
    public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String theKey =
			XMLAttributeHelper.getAsStringOptional(attributes, RESOURCE_ENTRY_KEY_ATTRIBUTE);
		String theType =
			XMLAttributeHelper.getAsStringOptional(attributes, RESOURCE_ENTRY_TYPE_ATTRIBUTE);
		String theValue =
			XMLAttributeHelper.getAsStringOptional(attributes, RESOURCE_ENTRY_VALUE_ATTRIBUTE);
	
		parent.addResource(theKey, theValue, theType);

	}

 }

/**
 * This class is responsible for Reading the used Configuration Parameters.
 */
protected static class ConfigsHandler extends RecursiveDispatchingHandler {

	WorkflowDefinitionXMLHandler.ConfigAware parent;
	Map config;

	
	
	public ConfigsHandler(WorkflowDefinitionXMLHandler.ConfigAware aParent) {
		registerHandler(CONFIG_TAG, new ConfigHandler(this));
		parent = aParent;
		config = new HashMap();
	}
	
	/**
	 * For a duplicate key, the later config element wins.
	 */
	public void addConfig(String aKey, String aValue) {
	  config.put(aKey, aValue);	
	}

    @Override
    public void _endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // The finished map is handed to the parent, and a fresh one is created so that the next
        // configs element neither shares nor extends it.
        parent.addConf(config);
        config = new HashMap();
        
    }

}

/**
 * this class defines a handler for all configuration tags inside the conf structure.
 */
protected static class ConfigHandler extends DefaultHandler {

	ConfigsHandler parent;
 	
	public ConfigHandler(ConfigsHandler aParent) {
		parent = aParent;
	}

	@Override
    public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Config entries use the same key and value attribute names as resource entries.
		String theKey =
			XMLAttributeHelper.getAsStringOptional(attributes, RESOURCE_ENTRY_KEY_ATTRIBUTE);
		String theValue =
			XMLAttributeHelper.getAsStringOptional(attributes, RESOURCE_ENTRY_VALUE_ATTRIBUTE);
        parent.addConfig(theKey, theValue);
	}
  }
}
