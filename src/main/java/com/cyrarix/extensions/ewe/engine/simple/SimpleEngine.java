package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.basic.CollectionUtil;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.io.FileUtilities;
import com.cyrarix.basic.util.ResKey;
import com.cyrarix.basic.xml.DispatchingHandler;
import com.cyrarix.basic.xml.ElementHandler;
import com.cyrarix.basic.xml.XMLAttributeHelper;
import com.cyrarix.basic.xml.sax.SAXUtil;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.i18n.I18nAware;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessEngine;
import com.cyrarix.util.Utils;
import com.cyrarix.util.error.TopLogicException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class implementing a simple workflow engine for the EWE. This engine bases on the
 * structure of a transition graph for a workflow process. Activities are the nodes of the graph and
 * transitions the edges. A transition may have a condition, in that case it will be performed if
 * the condition is fullfilled according transition's original object.
 * 
 */
public class SimpleEngine implements WorkflowProcessEngine {

	public static final String TAG_CONDITION           = "condition";
	public static final String TRANSITIONTYPE_CONDITION = "CONDITION";
	public static final String TRANSITIONTYPE_OTHERWISE = "OTHERWISE";

	/** Attribute 'to' of tag transition*/
	public static final String ATTR_TO             = "to";
	/** Attribute 'from' of tag transition*/
	public static final String ATTR_FROM             = "from";

	/** Attribute 'visible' of tag transition. This attribute is optional with default value true.*/
	public static final String ATTR_VISIBLE = "visible";

	/**
	 * Tag of a single transition in the workflow graph.
	 * Encloses condition statement.
	 */
	public static final String TAG_TRANSITION = "transition";

	/** Tag for the list of transitions */
	public static final String TAG_TRANSITIONS = "transitions";

	/** The type of a XOR transition */
	public static final String JOINSPLITTYPE_XOR = "XOR";

	/** The type of an AND transition */
	public static final String JOINSPLITTYPE_AND = "AND";

	/** Attribute 'type' of tag transition. */
	public static final String ATTR_TYPE = "type";

	/**
	 * The attribute for identification when a branch should be called, 
	 * or when otherwise is specified with type 'OTHERWISE'.
	 */
	public static final String ATTR_CONDITION_TYPE = "conditionType";
	
	/**
	 * The attribute for identification with which event a transition performer should be associated.
	 */
	public static final String ATTR_EVENT = "event";
	
	/**
	 * Default value for {@link #ATTR_EVENT} if it's not set by the process file.
	 */
	public static final String EVENT_COMPLETED = "completed";
	
	
	/**
	 * Token to optain an absolute timeout activity by ID.
	 */
	public static final String EVENT_ABS_TIMEOUT = "absTimeout";
	
	/**
	 * Token to optain a relative timeout activity by ID.
	 */
	public static final String EVENT_REL_TIMEOUT = "relTimeout";
	
	/**
	 * Token to obtain the activity that should be used on handling fatal exceptions
	 */
	public static final String EVENT_FATAL = "fatal";
	
	/**
	 * The single startup activity for this engine
	 */
	private static Collection<String> START_ACTIVITY = Collections.singletonList("StartActivity");
	
	/**
	 * Map containing all transitions a number of activities start/are reached from defined as Strings
	 */
	Map<String, Set<InternalTransition>> transitionsFrom;

	/**
	 * Map containing all transitions a number of activities are performed to defined as Strings
	 */
	Map<String, Set<InternalTransition>> transitionsTo;
	
	protected final TLID processID;
	
	protected final ObjectContext objectContext;

	/**
	 * Constructor for transition/ condition engine.
	 * 
	 * @param rulesZip The file containing the rules in xml fomat zipped
	 * @param objectContext	the current context
	 * @exception Exception when problems occured importing the xml from the rules file
	 */
	public SimpleEngine(ByteArrayInputStream rulesZip, ObjectContext objectContext) throws Exception {
		// Set the context and create both maps before importRules, because the SAX handlers fill
		// transitionsFrom and transitionsTo while parsing.
		this.objectContext = objectContext;
		this.transitionsFrom = new HashMap<>();
		this.transitionsTo = new HashMap<>();
		this.importRules(rulesZip);
		// Each transition is stored in both maps, so it is visited twice here. Both passes compute
		// its key from the same workflow key and the same from/to pair.
		loadI18N(this.objectContext, this.transitionsFrom.values());
		loadI18N(this.objectContext, this.transitionsTo.values());
		// getRunnableActivities() uses this ID to look up the running process.
		this.processID = objectContext.getWorkflowInstance().tHandle().getObjectName();
	}

	/**
	 * Gives each transition a key built from the workflow's resource key and
	 * "transition.<from>.<to>". For example, an edge from "A" to "B" contributes "transition.A.B".
	 */
	private void loadI18N(ObjectContext context, Collection<Set<InternalTransition>> transitions) {
		String key = context.getWorkflowInstance().getEWEWorkflow().getResourceKey();
		
		for(Iterator<Set<InternalTransition>> tit = transitions.iterator(); tit.hasNext();) {
			Set<InternalTransition> transition = tit.next();
			
			for(Iterator<InternalTransition> sit = transition.iterator(); sit.hasNext();) {
				InternalTransition trans = sit.next();
				
				trans.setResKey(ResourceHelper.getNameKeyFor(key, trans.getResourceKey()));
			}
		}
	}

	/**
	 * Returns all activities that are defined as default to be performed after the given activity
	 * was performed
	 * 
	 * @param completedActivityId
	 *        the activity
	 * @return activities performed after
	 */
	@Override
	public Collection<String> getDefaultActivities(String completedActivityId) {
		// Only completion transitions count here, meaning those with an empty or "completed"
		// event. AND targets are always included. XOR targets are included only when they have no
		// condition.
		Set<InternalTransition> transitions = this.transitionsFrom.get(completedActivityId);

		// Returns a new mutable set rather than a shared empty collection, so callers may add to
		// it.
		if ((transitions == null) || (transitions.isEmpty())) {
			return new HashSet<>(1);
		}

		Collection<String> results = new HashSet<>(transitions.size());

		for(InternalTransition t: transitions) {
			if (!t.isCompletion) {
				continue;
			}
			
			if (t.getType().equals(JOINSPLITTYPE_AND)) {
				results.add(t.getTo());
			} else if (t.getType().equals(JOINSPLITTYPE_XOR) && !t.hasCondition()) {
				results.add(t.getTo());
			}
		}

		return results;
	}
	
	@Override
	public Collection<String> getFatalActivities(String completedActivityId) {
		return getActivities(completedActivityId, EVENT_FATAL);
	}
	
	/**
	 * Returns the activity IDs that are associated with the given event and 
	 * whose preconditions are fullfilled.
	 * 
	 * @param completedActivityId
	 *        the activity
	 * @param event
	 *        the condition that an activity is associated with.
	 * @return activities to handle the event.
	 */
	private Collection<String> getActivities(String completedActivityId, String event) {
        // Returns an immutable empty list when nothing leaves the activity, unlike the mutable
        // sets returned by the other lookups.
        Set<InternalTransition> transitions = transitionsFrom.get(completedActivityId);
        if (CollectionUtil.isEmptyOrNull(transitions)) {
            return Collections.emptyList();
        }
        
        // the conditional transitions for the given event whose condition holds.
        Collection<String> conTransitions = new HashSet<>();
        // the otherwise transition for the given event its result.
        Collection<String> otherWiseTransition = new HashSet<>();
        
        // Collects CONDITION targets that have no or an empty tree, or a fulfilled tree. OTHERWISE
        // targets are used only if no CONDITION target qualified. Example: A->X is a false
        // condition and A->Y is OTHERWISE, giving {Y}. If the condition holds, the result is {X}.
        for (InternalTransition trans : transitions) {
            // only transitions associated with the given event are recognized.
            if (!event.equalsIgnoreCase(trans.getEvent())) {
                continue;
            }
            
            // A CONDITION transition whose tree is not fulfilled adds nothing.
            if (ConditionType.CONDITION.equals(trans.getConditionType())) {
                ConditionTree tree = trans.getCondition();
                if (tree == null || tree.getSize() == 0) {
                    conTransitions.add(trans.getTo());
                    continue;
                } else if (tree.isFullfilled(objectContext)) {
                    conTransitions.add(trans.getTo());
                    continue;
                }
            } else {
                otherWiseTransition.add(trans.getTo());
            }
            
        }
        
        return conTransitions.isEmpty() ? otherWiseTransition : conTransitions;
    }
	
	/**
	 * Returns the activity IDs that are associated with the given event and 
	 * whose preconditions are fullfilled.
	 * 
	 * @param aCompletedActivityId the activity
	 * @return activities to handle the event.
	 */
	@Override
	public Collection<String> getAbsTimeoutActivities(String aCompletedActivityId) {
		return getActivities(aCompletedActivityId, EVENT_ABS_TIMEOUT);
	}
	
	/**
	 * Returns the activity IDs that are associated with the given event and 
	 * whose preconditions are fullfilled.
	 * 
	 * @param aCompletedActivityId
	 * @return activities to handle the event.
	 */
	@Override
	public Collection<String> getRelTimeoutActivities(String aCompletedActivityId) {
		return getActivities(aCompletedActivityId, EVENT_REL_TIMEOUT);
	}

	/**
	 * Returns all activities that can be performed next according the given context
	 * 
	 * @return next activities
	 */
	@Override
	public Collection<String> getRunnableActivities() {
        WorkflowProcess wp =
            EWEDriver.getProcessContext().getWorkflowProcess(this.processID);
        // "StartActivity" is offered only while the process has no such activity. After it exists,
        // this returns nothing. The returned list is the shared immutable singleton.
        if (wp.getActivity("StartActivity") == null) {
            return START_ACTIVITY;
        }
        // the start activity already exists in the process
        return Collections.emptyList();
    }

	/**
	 * This method returns the activities performable after a completed activity given by
	 * its id, regarding the conditions of the Transition leading to the new activity and the
	 * objectContext this engine was created with.
	 * It is not recommended to use this method to handle transitions manually, use
	 * WorkflowProcessEngine.getPossibleTransitions(WorkflowProcess, Activity) instead.
	 */
	@Override
	public Collection<String> getRunnableActivities(String completedActivityId) {
		// Fulfilled XOR conditions take precedence. Default targets are returned only when none
		// fires. AND targets are reached only through getDefaultActivities.
		Set<InternalTransition> transitions = this.transitionsFrom.get(completedActivityId);

		if ((transitions == null) || (transitions.isEmpty())) {
			return new HashSet<>(1);
		}

		Collection<String> results = new HashSet<>(transitions.size());

		for(InternalTransition t: transitions) {
			if (!t.isCompletion) {
				continue;
			}
			
			// if a transition is xor joined and has a condition, it's
			// performable if the condition is fullfilled
			if ((t.getType().equals(JOINSPLITTYPE_XOR)) && t.hasCondition()
				&& (t.getCondition().isFullfilled(objectContext))) {
				results.add(t.getTo());
			}
		}
		// if no transition leads from the given activity with an
		// fullfilled condition to another the default transition will be performed
		if (results.isEmpty()) {
			return getDefaultActivities(completedActivityId);
		} else {
			return results;
		}
	}

	/**
	 * This method returns all possible transitions from an activity according to the
	 * objectContext this engine was created with.
	 */
	@Override
	public List<? extends TransitionPerformer> getPossibleTransitions(WorkflowProcess wp, Activity activity) {
		List<SimpleTransitionPerformer> result = new ArrayList<>();
		EWEWorkflow model = wp.getModel();
		// The event is not checked here, so visible XOR transitions for fatal or timeout events
		// are listed as well.
		for (InternalTransition trans: this.transitionsFrom.getOrDefault(activity.getId(), Collections.emptySet())) {
			if (trans.isVisible()
				&& trans.getType().equals(JOINSPLITTYPE_XOR)){
				result.add(new SimpleTransitionPerformer(model, trans, this.objectContext));
			}
		}
		// Sorted by destination activity ID through SimpleTransitionPerformer.compareTo.
		Collections.sort(result);
		return result;
	}

	/**
	 * This method checks if all conditions on transitions can be handled by this Engine. The
	 * check is done, according the given DOM object.
	 * @param document the DOM to be checked
	 */
	public static boolean canHandle(Document document){
		// Every condition of type "CONDITION" must parse into a ConditionTree. The first failure
		// is logged and yields false. Only the trimmed text of the last child node is parsed.
		NodeList conditionNodes = document.getElementsByTagName(TAG_CONDITION);
		for (int i = 0; i < conditionNodes.getLength(); i++) {
			Node conditionNode = conditionNodes.item(i);
			if (conditionNode.getAttributes().getNamedItem(ATTR_TYPE).getNodeValue().equals(TRANSITIONTYPE_CONDITION)){
				Node textNode = conditionNode.getLastChild();
				textNode.normalize();
				String conditionString = textNode.getNodeValue().trim();
				try{
					ConditionTree.buildConditionTree(conditionString);
				} catch (Exception ex){
					Logger.warn("Cannot handle condition correctly!", ex, SimpleEngine.class);
					return false;
				}
			}
		}
		return true;
	}

	private void importRules(ByteArrayInputStream rulesZip) throws SAXException, ParserConfigurationException, IOException {
		
		InputStream inputStream;
		try {
			// Only the "kb.xml" entry of the zip is read. A read failure is logged and rethrown
			// unchecked.
			inputStream = FileUtilities.getEntryStream(new ZipInputStream(rulesZip), "kb.xml");
		} catch (IOException ioe) {
			Logger.error("Can't read from zipped rules stream", ioe, this);
			throw new RuntimeException(ioe);
		}
		
		SAXParser parser = SAXUtil.newSAXParser();
		parser.parse(inputStream, new ImportHandler());
	}
	
	/**
	 * This is the internal Handler for SAX-Parser.
	 */
	private class ImportHandler extends DispatchingHandler{

		public ImportHandler() {
			super(true);
			registerHandlers();
		}
		
		public void registerHandlers(){
			registerHandler(TAG_TRANSITION, new TransitionHandler());
			registerHandler(TAG_CONDITION, new ConditionHandler());
		}

		/**
         * Stack of temporary objects meaning defining parts of the given structure found 
         * and built when traversing through the file any objects are stored in and popped
         * out after found.
		 */
		Stack<InternalTransition> boStack = new Stack<>();
		
		/**
		 * startElement pushes a new transition. A nested condition element attaches its tree to
		 * the top of the stack. endElement pops it, derives its condition type and registers it in
		 * both maps.
		 */
		private class TransitionHandler extends DefaultHandler{

            private String conditionTypeString;
            
			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				if (boStack.lastElement() != null){
					InternalTransition transition = ImportHandler.this.boStack.pop();
					
					// calculate ConditionType after transition was created
					// which is done when this event occurs.
			        ConditionType conditionType;
	                // Without a conditionType attribute, the type is CONDITION if a condition was
	                // parsed and OTHERWISE otherwise. With the attribute, "OTHERWISE" in any case
	                // gives OTHERWISE and any other value gives CONDITION. An explicit CONDITION
	                // without a tree is therefore always taken by getActivities.
	                if (StringServices.isEmpty(this.conditionTypeString)) {
	                    conditionType = transition.hasCondition() ? ConditionType.CONDITION : ConditionType.OTHERWISE;
	                } else {
	                    conditionType = TRANSITIONTYPE_OTHERWISE.equalsIgnoreCase(this.conditionTypeString) 
	                        ? ConditionType.OTHERWISE : ConditionType.CONDITION;
	                }
	                transition.setConditionType(conditionType);
					
					Logger.debug("XML-End " + transition.toString(), this);

					// InternalTransition does not override equals or hashCode, so two identical
					// edges are both kept in the set.
					String outerKey = transition.getFrom();
					Set<InternalTransition> innerMap ;
					if (transitionsFrom.containsKey(outerKey)){
						innerMap = transitionsFrom.get(outerKey);
						innerMap.add(transition);
					} else {
						innerMap = new HashSet<>();
						innerMap.add(transition); 
					}
					transitionsFrom.put(outerKey, innerMap);

					outerKey = transition.getTo();
					if (transitionsTo.containsKey(outerKey)){
						innerMap = transitionsTo.get(outerKey);
						innerMap.add(transition);
					} else {
						innerMap = new HashSet<>();
						innerMap.add(transition); 
					}
					transitionsTo.put(outerKey, innerMap);
				} else {
					String errorString = "XML-Error! Closing Transition-Tag without opening Transition-Tag.";
					Logger.error(errorString, this);
					Logger.debug(errorString, this);
					throw new SAXException(errorString);
				}
			}

			@Override
			public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
				String from = XMLAttributeHelper.getAsStringOptional(atts, ATTR_FROM);
				String to   = XMLAttributeHelper.getAsStringOptional(atts, ATTR_TO);
				String type = XMLAttributeHelper.getAsStringOptional(atts, ATTR_TYPE);
				String event = XMLAttributeHelper.getAsStringOptional(atts, ATTR_EVENT);
				// The "visible" attribute defaults to true when absent.
				boolean visible = XMLAttributeHelper.getAsBoolean(atts, ATTR_VISIBLE, true);
				// Kept in a handler field so endElement can read it. It holds the value from the
				// latest transition start tag.
				conditionTypeString = XMLAttributeHelper.getAsStringOptional(atts, ATTR_CONDITION_TYPE);
				InternalTransition transition = new InternalTransition(from, to, type, event, visible);

				Logger.debug("XML-Start " + transition.toString(), this);
				ImportHandler.this.boStack.push(transition);
			}
		}

	/**
	 * An implementation for handling xml condition tags
	 * 
	 * @see com.cyrarix.basic.xml.ElementHandler
	 */
		private class ConditionHandler extends ElementHandler {

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				// Call super first so getString() returns the collected element text.
				super.endElement(uri, localName, name);
				String conditionString = this.getString();
				if (StringServices.isEmpty(conditionString)){
					String errorString = "XML-Error! Condition-Tag with no content.";
					Logger.error(errorString, this);
					Logger.debug(errorString, this);
					throw new SAXException(errorString);
				}
				// The condition is attached to the innermost open transition. setCondition throws
				// IllegalArgumentException for AND transitions, and that exception ends the parse.
				InternalTransition last = ImportHandler.this.boStack.isEmpty() ? null : ImportHandler.this.boStack.lastElement();
				if (last != null){
					ConditionTree tree = ConditionTree.buildConditionTree(
							conditionString);
					last.setCondition(tree);
					Logger.debug("XML-End " + this.getString(), this);
				} else {
					String errorString = "XML-Error! Condition-Tag without enclosing a Transition-Tag.";
					Logger.error(errorString, this);
					Logger.debug(errorString, this);
					throw new SAXException(errorString);
				}
			}
		}
	}	

	private enum ConditionType {
	    CONDITION, OTHERWISE;
	}
	/**
	 * This class realises an Transition bean.
	 */
	public static class InternalTransition implements I18nAware {

		private String from;
		private String to;
		private String type;
		boolean isCompletion;
		private boolean visible;
		private String event;
		private ConditionType conditionType;
		
		private ConditionTree conditionTree;
		
		private ResKey _resKey;

		public InternalTransition(String from, String to, String type, String event, boolean visible) {
			this.from = from;
			this.to = to;
			this.type = type;
			this.event = event;
			this.visible = visible;
			// The comparison with "completed" is case-sensitive here, unlike the case-insensitive
			// event match in getActivities.
			this.isCompletion = StringServices.isEmpty(event) || EVENT_COMPLETED.equals(event);
		}
		
        @Override
		public String getResourceKey() {
			return getResourceKey(this.getFrom(), this.getTo());
		}

		public static String getResourceKey(String from, String to) {
			// Example: from "A" to "B" gives "transition.A.B".
			return "transition." + from + "." + to;
		}
		
		public void setResKey(String resKey) {
			_resKey = ResKey.legacy(resKey);
		}
		
		public ResKey getResKey() {
			return _resKey;
		}
		
        public ConditionType getConditionType() {
            return conditionType;
        }

        public void setConditionType(ConditionType conditionType) {
            this.conditionType = conditionType;
        }

        protected void setCondition(ConditionTree tree) throws IllegalArgumentException{
			// AND transitions must never carry a condition. They are always taken, as
			// getDefaultActivities shows.
			if (this.type.equals(JOINSPLITTYPE_AND)){
				throw new IllegalArgumentException("Transitions of Type AND cannot have a condition!");
			} else {
				this.conditionTree = tree;
				Logger.debug("Created: " + this.toString(), this);
			}
		}

		protected ConditionTree getCondition(){
			return this.conditionTree;
		}

		protected boolean hasCondition(){
			return this.conditionTree != null;
		}

		protected String getFrom() {
			return from;
		}

		protected String getType() {
			return type;
		}
		
		protected String getEvent() {
			return event;
		}

		protected String getTo() {
			return to;
		}

		protected boolean isVisible() {
			return visible;
		}
		
		@Override
		public String toString(){
			return "Transition from " + from + " to " + to + " (" + type + "), " + conditionTree;
		}
	}

    /**
     * This class implements {@link TransitionPerformer} simple according the given importFile.
     * 
     */
	public class SimpleTransitionPerformer implements WorkflowProcessEngine.TransitionPerformer, Comparable<TransitionPerformer> {
		private InternalTransition _transition;
		private EWEWorkflow _workflow;
		private ObjectContext _context;

        public SimpleTransitionPerformer(EWEWorkflow wf, InternalTransition trans, ObjectContext context) {
			this._workflow = wf;
			this._transition = trans;
			this._context = context;
		}

		@Override
		public Activity getDestination() {
			return this._workflow.getActivities().get(this._transition.getTo());
		}

		@Override
		public Activity getSource() {
			return this._workflow.getActivities().get(this._transition.getFrom());
		}

		@Override
		public boolean prepareTransition() {
			// Without a condition nothing needs preparing. Otherwise only a root subject that is a
			// ConditionTerm is prepared, and any other root yields false.
			ConditionTree tree = this._transition.getCondition();
			if (tree == null){
				return true;
			}
			Object subject = tree.getRootNode().getSubject();
			if (subject instanceof ConditionTerm){
				boolean result= doPrepare((ConditionTerm)subject);
				if (result){
					return result;
				}
			}
			return false;
		}

		@Override
		public int compareTo(TransitionPerformer transitionPerformer) {
			// Orders performers by destination activity ID.
			return this.getDestination().getId().compareTo(transitionPerformer.getDestination().getId());
		}

        @Override
		public String toString(){
			return "Transition " + this._transition.getTo();
		}

		public InternalTransition getTransition(){
			return this._transition;
		}

		private boolean doPrepare(ConditionTerm term) {
			try {
				String operator = term.getOperator();
				// Only "=" is supported. The attribute named by the term's object and the object
				// resolved from the term's subject are passed to Utils.setValueByPath together
				// with the workflow instance.
				if ("=".equals(operator)) {
					String toSet = this._context.getAttribute(term.getObject());
					Object wf = this._context.getObject(term.getSubject());
					Utils.setValueByPath(toSet, this._context.getWorkflowInstance(), wf);
					return true;
				} else {
					throw new TopLogicException(I18NConstants.ERROR_UNSUPPORTED_OPERATION.fill(term.toString()));
				}				
			} catch (Exception ex){
                // The unsupported-operator exception is caught here as well, so callers always see
                // ERROR_PREPARE_FAILED with the original exception as its cause.
                throw new TopLogicException(I18NConstants.ERROR_PREPARE_FAILED.fill(term.toString()), ex);
			}
		}
    }
}
