/*
 * Wraps a stored workflow instance and links it to its workflow model, the engine's runtime
 * process, a subject, attachments, timeout tasks, and its parent and child processes. The model
 * and the runtime process are resolved lazily and cached, and every state query goes through the
 * runtime process. Actor mappings are built on first request, with one MappingProvider per actor.
 * Frame-based providers seed the inner MappingHolder, which keeps, for each actor, a level for
 * each person and role id plus the highest level in use. Sub process links are kept as comma
 * separated strings in instance values: one list of starter activity ids, one list of child
 * external ids per starter activity, and the parent's external id.
 */
package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.basic.IdentifierUtil;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.col.Filter;
import com.cyrarix.basic.col.filter.FilterFactory;
import com.cyrarix.dob.DataObjectException;
import com.cyrarix.dob.ex.NoSuchAttributeException;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.WorkflowServices;
import com.cyrarix.extensions.ewe.actorMapping.AbstractFrameBasedMappingProvider;
import com.cyrarix.extensions.ewe.actorMapping.MappingProvider;
import com.cyrarix.extensions.ewe.actorMapping.MappingProviderFactory;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityPerformer;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.performer.PerformerContext;
import com.cyrarix.knowledge.gui.layout.webfolder.WebFolderAware;
import com.cyrarix.knowledge.objects.InvalidLinkException;
import com.cyrarix.knowledge.objects.KnowledgeAssociation;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.wrap.WebFolder;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.WrapperFactory;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.layout.ResPrefix;
import com.cyrarix.tool.boundsec.BoundObject;
import com.cyrarix.util.Resources;
import com.cyrarix.util.TLContext;
import com.cyrarix.util.error.TopLogicException;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class WorkflowInstance extends AbstractWorkflow implements WebFolderAware {

	/**
	 * Prefix for the localized names of process states; getStateString appends the numeric state
	 * to it to form the key.
	 */
	public static final ResPrefix I18N_STATE_PREFIX = I18NConstants.PROCESS_STATES;

	private static final String ATTACHMENT_REF_TYPE = "hasAttachment";

	/**
	 * Reference type of the link from a parent instance to each child instance created in
	 * startSubprocess.
	 */
	private static final String SUB_PROCESS_REF_TYPE = "subprocess";
	
	/**
	 * Mapping levels are one-character strings compared with String.compareTo, so "0" < "1" < "9".
	 * MIN is the starting top level of every actor, and MAX is the level given to mapping entries
	 * written without a priority.
	 */
	public static final String MAPPING_FRAME_MIN  = "0";
	public static final String MAPPING_FRAME_HIGH = "1";
	public static final String MAPPING_FRAME_MAX  = "9";
	
	/** Separates the priority from the mapped data in a performer mapping. */
	protected static final char MAPPING_PRIORITY_SEPARATOR = '@';

	public static final String OBJECT_NAME = "WorkflowInstance";

	public static final String ME_NAME = "WorkflowInstance";

	/**
	 * Association name that getTimeoutTask follows backwards to find the timeout tasks pointing at
	 * this instance.
	 */
	public static final String WORKFLOW_ASSOCIATION = "refersTo";

	/**
	 * Reference type leading from the instance to its Workflow model; initWorkflow reads it once.
	 */
	public static final String WORKFLOW_ASSOCIATION_TYPE = "hasModel";

	/**
	 * Actor id to provider. It stays null until getActorMappingProvider builds it on first use.
	 */
	private Map<String, MappingProvider>	mappingProvider;

	private Workflow workflow;

	/**
	 * Person and role levels per actor. initMappingProvider seeds it and hands it to each provider
	 * it creates.
	 */
	private final MappingHolder				mapping				= new MappingHolder();

	/**
	 * Cached result of getSubject. It stays null until a subject value is found, so the lookup
	 * repeats while none is bound.
	 */
	private transient Wrapper 	subject;

	/**
	 * Runtime process cached by getWorkflowProcess.
	 */
	private transient WorkflowProcess	process;

	public WorkflowInstance(KnowledgeObject ko) {
		super(ko);
	}

	public static WorkflowInstance getWorkflowInstance(TLID tlid) {
		return (WorkflowInstance) WrapperFactory.getWrapper(tlid, ME_NAME);
	}

	/**
	 * Creates one provider per actor of the model. A frame-based provider returns three strings:
	 * access, person mapping and role mapping. These are copied into mapping, with null read as
	 * empty. Roles are set with dbAction false, so seeding triggers no provider update.
	 */
	private synchronized Map<String, MappingProvider> initMappingProvider(Workflow aWorkflow) {
		Map<String, MappingProvider> theResult = new HashMap<String, MappingProvider>();
		MappingProviderFactory theMPF = MappingProviderFactory.getInstance();
		for (String theActorId : aWorkflow.getEWEWorkflow().getActors().keySet()) {
			MappingProvider theMP = theMPF.getMappingProvider(this, aWorkflow, theActorId, mapping);
			theResult.put(theActorId, theMP);
			if(theMP instanceof AbstractFrameBasedMappingProvider) {
				String[] theMapping = ((AbstractFrameBasedMappingProvider) theMP).getActorAccessAndMapping();
				this.mapping.setAccessString(theActorId, theMapping[0] != null ? theMapping[0] : "");
				this.resetPersonMappingForActor(theActorId, theMapping[1] != null ? theMapping[1] : "");
				this.resetRoleMappingForActor(theActorId, theMapping[2] != null ? theMapping[2] : "");
			}
		}
		return theResult;
	}

	/**
	 * Copies the model's performer mappings onto the instance for every non-null performer of
	 * every activity. It does so only when useLocalPerformerMappings is true, which it is not by
	 * default.
	 */
	static void initMappings(Workflow aWorkflow, WorkflowInstance aWFI) {
		if (aWFI.useLocalPerformerMappings()) {
			for (Activity theActivity : aWorkflow.getActivities()) {
				for (ActivityPerformer thePerformer : theActivity.getPerformers()){
					if(thePerformer != null){
						copyPerformerMapping(aWorkflow, aWFI, thePerformer);
					}
				}
			}
		}
	}

	/**
	 * Looks up the runtime process by this object's name and inspects only the first agenda entry,
	 * so the agenda must not be empty. Only when that entry is the start activity is it assigned
	 * to the current user and executed under that user. Otherwise the call returns without effect.
	 */
	public void startProcess(PerformerContext aContext) throws EWEException {
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(this));
		WorkflowProcessActivity theWPA = theProcess.getAgenda().iterator().next();
		if(!"StartActivity".equals(theWPA.getModel().getId())){
			return;
		}
		String theUserName = TLContext.getContext().getCurrentUserName();
		theWPA.setAssigned(theUserName);
		EWEDriver.getInstance().executeActivity(new WorklistEntry(theWPA), aContext, theUserName);
	}

	/**
	 * Creates a new sub process workflow instance and binds it to this workflow instance.
	 * 
	 * @param aStarterActivity
	 *        the activity that starts the sub process
	 * @param aSubWorkflowId
	 *        id of the workflow the sub process instance is created from
	 * @param aSubProcessName
	 *        workflow name of subprocess workflow instance
	 * @param doStart
	 *        whether sub process should be started or not
	 */
	public WorkflowInstance startSubprocess(PerformerContext aContext, WorkflowProcessActivity aStarterActivity, String aSubWorkflowId, String aSubProcessName, boolean doStart) {

		WorkflowInstance theSubprocessInstance = null;
		try {
			KnowledgeObject theKO = tHandle();

			// The steps run in this order: create the instance with an empty value map, link it by
			// a subprocess reference, bind this instance as its parent, register it under the
			// starter activity, then optionally start it. Binding the parent throws if the new
			// instance already has one.
			theSubprocessInstance = WorkflowServices.createWorkflowInstance(aSubWorkflowId, aSubProcessName, this, Collections.<String, Object> emptyMap(), false);
			createReference(theKO, theSubprocessInstance, SUB_PROCESS_REF_TYPE);

			theSubprocessInstance.setSuperprocessWorkflowInstance(this);

			// Register the new instance as sub process of this workflow instance.
			this.addSubprocessWorkflowInstance(theSubprocessInstance, aStarterActivity);

			if (doStart) {
				// The workflow instance has to be started.
				PerformerContext thePerformerContext = new PerformerContext();
				// The child is started with a fresh context that holds this instance under the
				// __caller__ key.
				thePerformerContext.put("__caller__", this);
				theSubprocessInstance.startProcess(thePerformerContext);
			}
		}
		catch (EWEException theEx) {
			// Both failure kinds are wrapped in the same localized error, which names the process
			// name and the workflow id.
			throw new TopLogicException(I18NConstants.ERROR_CREATE_SUB_PROCESS.fill(aSubProcessName, aSubWorkflowId), theEx);
		} catch (DataObjectException dbe) {
			throw new TopLogicException(I18NConstants.ERROR_CREATE_SUB_PROCESS.fill(aSubProcessName, aSubWorkflowId), dbe);
		}

		return theSubprocessInstance;
	}

	/**
	 * Reads the model's mapping for the performer id and stores it on the instance under the same
	 * id.
	 */
	static void copyPerformerMapping(Workflow aWorkflow, WorkflowInstance anInstance, ActivityPerformer aPerformer) {
		String thePerformerName = aPerformer.getId();
		String theMapping = aWorkflow.getPerformerMapping(thePerformerName);
		anInstance.setPerformerMapping(thePerformerName, theMapping);
	}

	@Override
	public String getName() {
		return tGetDataString("name");
	}

	public String getVersion() {
		return this.getWorkflow().getWorkflowVersion();
	}

	/**
	 * Boxes the runtime process state, which is compared against the STATE constants of
	 * WorkflowProcess.
	 */
	public Long getState() {
		return Long.valueOf(stateAsInt());
	}

	private int stateAsInt() {
		return this.getWorkflowProcess().getState();
	}

	public boolean isRunning() {
		return this.stateAsInt() == WorkflowProcess.STATE_RUNNING;
	}

	public boolean isStopped() {
		return this.stateAsInt() == WorkflowProcess.STATE_STOPPED;	
	}

	public boolean isAborted() {
		return this.stateAsInt() == WorkflowProcess.STATE_ABORTED;
	}

	public boolean isCompleted() {
		return this.stateAsInt() == WorkflowProcess.STATE_COMPLETED;
	}

	/**
	 * Builds the resource key from the state number; for example, state 2 gives the prefix key
	 * with suffix "2". The key is then resolved through Resources.
	 */
	public String getStateString() {
		return Resources.getInstance().getString(I18N_STATE_PREFIX.key(Integer.toString(this.stateAsInt())));
	}

	public Date getTimeCreated() {
		return this.getWorkflowProcess().getTimeCreated();
	}

	public Long getRuntimeDuration() {
		return this.getWorkflowProcess().getRuntimeDuration();
	}

	/**
	 * Resolves the model link once. initWorkflow throws a TopLogicException on a schema problem
	 * instead of returning null.
	 */
	public Workflow getWorkflow() {
		if (workflow == null) {
			initWorkflow();
		}
		return workflow;
	}

	/**
	 * Return the subject that is bound to the workflow instance, if existent.
	 */
	public Wrapper getSubject() {
		// Tries the configured subject names in order and takes the first value that is a Wrapper,
		// skipping values of other types.
		if (this.subject == null) {
			EWEConfiguration theConfig = EWEConfiguration.getInstance();
			String[] theNames = theConfig.getSubjectNames();
			Wrapper theResult = null;
			for (int thePos = 0; theResult == null && thePos < theNames.length; thePos++) {
				String theName = theNames[thePos];
				Object theValue = this.getValue(theName);
				if (theValue instanceof Wrapper) {
					theResult = (Wrapper) theValue;
				}
			}
			this.subject = theResult;
		}

		return this.subject;
	}
	
	/**
	 * Set the subject that will be bound to the given workflow instance.
	 * @param aKey The subject type, one of the configured subject names
	 */
	public void setSubject(String aKey, Wrapper aSubject) throws IllegalStateException, IllegalArgumentException {
		// Binding happens once only: an existing subject, a null subject, or a key not among the
		// configured subject names each throws. The cache is filled only when a subject exists, so
		// the next getSubject picks up the value set here.
		Wrapper theSubject = this.getSubject();
		if (theSubject != null) {
			throw new IllegalStateException("Workflow instance already bound to subject " + theSubject);
		}
		if (aSubject == null) {
			throw new IllegalArgumentException("Workflow instance cannot be bound to null!");
		}
		boolean theFlag = false;
		EWEConfiguration theConfig = EWEConfiguration.getInstance();
		String[] theNames = theConfig.getSubjectNames();
		for(int thePos = 0; !theFlag && thePos < theNames.length; thePos++) {
			theFlag = theNames[thePos].equals(aKey);
		}
		if (!theFlag) {
			throw new IllegalArgumentException("Given subject type '" + aKey + "' is invalid, allowed types are (" + StringServices.toString(theNames, ',') + ")");
		}
		this.setValue(aKey, aSubject);
	}

	/**
	 * Fetched from the engine by this object's name on the first call, then cached for the
	 * lifetime of the wrapper.
	 */
	public WorkflowProcess getWorkflowProcess() {
		if (this.process == null) {
			this.process = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(this));
		}
		return this.process;
	}

	/**
	 * The attachment folder is the target of the hasAttachment reference. Lookup errors surface as
	 * an invalid-schema TopLogicException.
	 */
	public WebFolder getWebFolder() {
		try {
			return (WebFolder) this.findReferenceByTypeName(ATTACHMENT_REF_TYPE);
		}
		catch (NoSuchAttributeException ex) {
			throw new TopLogicException(I18NConstants.ERROR_INVALID_SCHEMA, ex);
		}
		catch (InvalidLinkException ex) {
			throw new TopLogicException(I18NConstants.ERROR_INVALID_SCHEMA, ex);
		}
	}

	public StringBuffer getFullText() {
		return new StringBuffer(0);
	}

	/**
	 * Scans all objects linked to this instance by the refersTo association. It keeps the last one
	 * whose activity and mode attributes equal the arguments, so among several matches the later
	 * one in iteration order wins; it returns null if none match. Every partner must carry an
	 * activity value, since equals is called on it.
	 */
	public EWETimeoutTask getTimeoutTask(String anActivityId, String aMode) {
		EWETimeoutTask theResult = null;
		Collection theTOTasks = this.getIncomingPartners(WORKFLOW_ASSOCIATION);
		Iterator theIt = theTOTasks.iterator();
		while(theIt.hasNext()) {
			KnowledgeObject theKO = (KnowledgeObject) theIt.next();
			if (theKO.getAttributeValue("activity").equals(anActivityId)
					&& theKO.getAttributeValue("mode").equals(aMode)){
				theResult = (EWETimeoutTask) WrapperFactory.getWrapper(theKO);
			}
		}
		return theResult;
	}

	/**
	 * The actor id must belong to the model. For any other id no provider exists, and the lookup
	 * yields null.
	 */
	public Collection<Person> getPersonsForActor(String anActorId) {
		return this.getActorMappingProvider(anActorId).getMappedPersons();
	}
	
	/**
	 * Builds the provider map from the model's actors on the first call and reuses it afterwards.
	 * Returns null for an id that is not an actor of the model.
	 */
	public MappingProvider getActorMappingProvider(String anActorId) {
		if (this.mappingProvider == null) {
			this.mappingProvider = this.initMappingProvider(this.getWorkflow());
		}
		return this.mappingProvider.get(anActorId);
	}

	/**
	 * Security checks for the instance are delegated to its workflow model.
	 */
	@Override
	public BoundObject getSecurityParent() {
		return this.getWorkflow();
	}

	/**
	 * Returns null for every actor, so MappingHolder.setRole with dbAction true takes its
	 * no-provider branch.
	 */
	@Override
	@Deprecated
	public AbstractFrameBasedMappingProvider getFrameBasedMappingProvider(String anActorId) {
		return null;
	}

	@Override
	public EWEWorkflow getEWEWorkflow() {
		return this.getWorkflow().getEWEWorkflow();
	}


	/**
	 * Sets the cached workflow field as a side effect. Both lookup exceptions become an
	 * invalid-schema TopLogicException.
	 */
	private Workflow initWorkflow() {
		try {
			workflow = (Workflow) findReferenceByTypeName(WORKFLOW_ASSOCIATION_TYPE);
			return workflow;
		}
		catch (NoSuchAttributeException ex) {
			throw new TopLogicException(I18NConstants.ERROR_INVALID_SCHEMA, ex);
		}
		catch (InvalidLinkException ex) {
			throw new TopLogicException(I18NConstants.ERROR_INVALID_SCHEMA, ex);
		}
	}

	/**
	 * Links the two underlying knowledge objects with an association of the given type.
	 */
	private KnowledgeAssociation createReference(KnowledgeObject aSource, WorkflowInstance aDest, String aRefType) throws DataObjectException {
		return WorkflowInstanceWrapperFactory.createReference(aSource, aDest.tHandle(), aRefType);
	}

	private <T> T findReferenceByTypeName(String aType) throws NoSuchAttributeException, InvalidLinkException {
		return WorkflowInstanceWrapperFactory.findReferenceByTypeName(tHandle(), aType);
	}

	/**
	 * Parses a comma separated list of entries of the form level@id. For example, "5@p1,p2" stores
	 * p1 at level 5 and p2, which has no separator, at level 9. Each entry goes through setPerson,
	 * so top is kept current as entries arrive.
	 */
	private void resetPersonMappingForActor(String anActorId, String anPersonList) {
		for (String thePersonCSL : StringServices.toList(anPersonList, ',')) {
			String[] thePerson = StringServices.toArray(thePersonCSL, MAPPING_PRIORITY_SEPARATOR);
			if (thePerson.length == 1) {
				this.mapping.setPerson(anActorId, thePerson[0], MAPPING_FRAME_MAX);
			}
			else {
				this.mapping.setPerson(anActorId, thePerson[1], thePerson[0]);
			}
		}
	}
	
	/**
	 * Uses the same format as the person list. Roles are set with dbAction false, so nothing is
	 * passed to a provider.
	 */
	private void resetRoleMappingForActor(String anActorId, String anRoleList) {
		for (String theRoleCSL : StringServices.toList(anRoleList, ',')) {
			String[] theRole = StringServices.toArray(theRoleCSL, MAPPING_PRIORITY_SEPARATOR);
			if (theRole.length == 1) {
				this.mapping.setRole(anActorId, theRole[0], MAPPING_FRAME_MAX, false);
			}
			else {
				this.mapping.setRole(anActorId, theRole[1], theRole[0], false);
			}
		}
	}

	/**
	 * Maps each actor id to its ActorMappingHolder. getActorMap creates entries on demand, so even
	 * read methods store an empty holder for an unknown actor.
	 */
	public class MappingHolder extends HashMap<String, ActorMappingHolder> {

		/**
		 * Drops every person and role of the actor, and the actor's top, to the minimum level.
		 */
		public void setAllToBottom(String anActorId) {
			this.getActorMap(anActorId).setAllToBottom();
		}
		
		/**
		 * Stores the level and keeps top current. A higher level becomes top directly; otherwise
		 * top is recomputed over all entries, because the replaced value may have been the only
		 * one at top. For example, if p1 alone holds top "7" and is set to "3", top falls to the
		 * next highest level present.
		 */
		public synchronized void setPerson(String anActorId, String aPersonId, String aLevel) {
			ActorMappingHolder theMapping = this.getActorMap(anActorId);
			theMapping.persons.put(aPersonId, aLevel);
			if (aLevel.compareTo(theMapping.top) > 0) {
				theMapping.top = aLevel;
			}
			else {
				theMapping.resetTop();
			}
		}

		public synchronized void setRole(String anActorId, String aRoleId, String aLevel) {
			this.setRole(anActorId, aRoleId, aLevel, true);
		}
		
		/**
		 * Handles top the same way as setPerson. With dbAction true, the actor's full person and
		 * role mapping strings are passed to its frame-based provider, or an error is logged when
		 * there is none.
		 */
		public synchronized void setRole(String anActorId, String aRoleId, String aLevel, boolean dbAction) {
			ActorMappingHolder theMapping = this.getActorMap(anActorId);
			theMapping.roles.put(aRoleId, aLevel);
			if (aLevel.compareTo(theMapping.top) > 0) {
				theMapping.top = aLevel;
			}
			else {
				theMapping.resetTop();
			}

			if (dbAction) {
				AbstractFrameBasedMappingProvider theMP = WorkflowInstance.this.getFrameBasedMappingProvider(anActorId);
				if (theMP != null) {
					theMP.setParticipantMapping(this.getPersonMappingString(anActorId), this.getRoleMappingString(anActorId));
				} else {
					Logger.error ("Invalid mapping provider for actor " + anActorId, MappingHolder.class);
				}
			}
		}

		/**
		 * True only if the person's level equals the actor's top. An unknown person yields a null
		 * level and so false.
		 */
		public boolean isTopPerson(String anActorId, String aPersonId) {
			ActorMappingHolder theMapping = this.getActorMap(anActorId);
			String theLevel = theMapping.persons.get(aPersonId);
			if (theMapping.top.equals(theLevel)){
				return true;
			}
			return false;
		}
		
		/**
		 * Applies the same rule as isTopPerson, to roles.
		 */
		public boolean isTopRole(String anActorId, String aRoleId) {
			ActorMappingHolder theMapping = this.getActorMap(anActorId);
			String theLevel = theMapping.roles.get(aRoleId);
			if (theMapping.top.equals(theLevel)){
				return true;
			}
			return false;
		}

		public void setAccessString(String anActorId, String anAccess) {
			this.getActorMap(anActorId).access = anAccess;
		}
		
		public String getAccessString(String anActorId) {
			return this.getActorMap(anActorId).access ;
		}
		
		public String getPersonMappingString(String anActorId) {
			return this.makeString(this.getActorMap(anActorId).persons);
		}

		public String getRoleMappingString(String anActorId) {
			return this.makeString(this.getActorMap(anActorId).roles);
		}
		
		/**
		 * Joins the entries with commas as value@key, so {p1=5, p2=9} gives "5@p1,9@p2" in the
		 * map's iteration order. This is the format the reset methods of the outer class parse.
		 * The anonymous Format supports formatting only; parseObject returns null.
		 */
		private String makeString(Map<String, String> aMap) {
			return StringServices.toString(aMap.entrySet(), ",", new Format() {
				@Override
				public Object parseObject(String source, ParsePosition pos) {
					return null;
				}
				@Override
				public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
					Map.Entry<String, String> theEntry = (java.util.Map.Entry<String, String>) obj;
					return toAppendTo.append(theEntry.getValue()).append(MAPPING_PRIORITY_SEPARATOR).append(theEntry.getKey());
				}
			});
		}

		/**
		 * Returns the actor's holder, creating and storing an empty one on first access.
		 */
		public ActorMappingHolder getActorMap(String anActorId) {
			ActorMappingHolder theResult = get(anActorId);
			if (theResult == null) {
				theResult = new ActorMappingHolder();
				this.put(anActorId, theResult);
			}
			return theResult;
		}
	}

	/**
	 * Holds the mapping state of one actor: an access string, id-to-level maps for persons and
	 * roles, and top, the highest level among them. top starts at the minimum level and is kept
	 * current by the MappingHolder setters or by resetTop.
	 */
	public class ActorMappingHolder {
		
		String access = "";
		String top = MAPPING_FRAME_MIN;
		Map<String, String> persons = new HashMap<String, String>();
		Map<String, String> roles   = new HashMap<String, String>();
		
		public void setAllToBottom() {
			this.top = MAPPING_FRAME_MIN;
			for (Map.Entry<String, String> theEntry : persons.entrySet()) {
				theEntry.setValue(MAPPING_FRAME_MIN);
			}
			for (Map.Entry<String, String> theEntry : roles.entrySet()) {
				theEntry.setValue(MAPPING_FRAME_MIN);
			}
			this.top = MAPPING_FRAME_MIN;
		}
		
		/**
		 * Recomputes top from scratch: it starts at the minimum and is raised to any higher person
		 * or role level. With no entries, top stays "0".
		 */
		public void resetTop(){
			this.top = MAPPING_FRAME_MIN;
			Iterator<String> theIt = persons.values().iterator();
			while(theIt.hasNext()){
				String theLevel = theIt.next();
				if (theLevel.compareTo(this.top) > 0) {
					this.top = theLevel;
				}
			}
			theIt = roles.values().iterator();
			while(theIt.hasNext()){
				String theLevel = theIt.next();
				if (theLevel.compareTo(this.top) > 0) {
					this.top = theLevel;
				}
			}
		}
		
		/**
		 * Returns the ids of the persons at top level, sorted and joined with commas.
		 */
		public String getTopPersons() {
			return StringServices.toString(this.getTopPersonCollection(), ",");
		}

		public String getTopRoles() {
			return StringServices.toString(this.getTopRoleCollection(), ",");
		}

		public SortedSet<String> getTopPersonCollection() {
			return this.getTop(this.persons);
		}
		
		public SortedSet<String> getTopRoleCollection() {
			return this.getTop(this.roles);
		}
		
		/**
		 * Returns all person ids, sorted, regardless of level.
		 */
		public String getPersonsString() {
			return StringServices.toString(new TreeSet(this.persons.keySet()), ",");
		}

		/**
		 * Returns the live map. Changes made through it do not update top until resetTop runs.
		 */
		public Map<String, String> getPersons()
		{
			return persons;
		}

		public String getRolesString() {
			return StringServices.toString(new TreeSet(this.roles.keySet()), ",");
		}

		public Map<String, String> getRoles()
		{
			return roles;
		}

		/**
		 * Collects the keys whose level equals top and returns them sorted. For example, top "9"
		 * with {r1=9, r2=5, r0=9} gives [r0, r1].
		 */
		private SortedSet<String> getTop(Map<String, String> aMap) {
			Collection<String> theTop = new ArrayList<String>();
			for (Map.Entry<String, String> theEntry : aMap.entrySet()) {
				if (this.top.equals(theEntry.getValue())) {
					theTop.add(theEntry.getKey());
				}
			}
			return new TreeSet<String>(theTop);
		}

		public String getAccess() 					{ return access; }
		public void setAccess(String access) 		{ this.access = access; }
		/**
		 * Replacing a map does not recompute top.
		 */
		public void setPersons(Map<String, String> persons) { this.persons = persons; }
		public void setRoles(Map<String, String> roles) 	{ this.roles = roles; }
	}

	/**
	 * Returns false, so initMappings copies nothing unless this method is overridden.
	 */
	protected boolean useLocalPerformerMappings() {
		return false;
	}

	/**
	 * The given super process will be bound to the workflow instance if it is not bound to another
	 * super process. An workflow instance can only be bound to one super process.
	 * 
	 * @param aSuperInstance
	 *        workflow instance of the super process
	 */
	private void setSuperprocessWorkflowInstance(WorkflowInstance aSuperInstance) throws IllegalStateException, IllegalArgumentException {
		// The parent is stored as its external id string under the __superprocess__ value; a
		// second binding throws.
		if (aSuperInstance == null) {
			throw new IllegalArgumentException("Given superprocess must not be null!");
		}
		if (this.getSuperProcessExternalId() != null) {
			throw new IllegalStateException("Workflow instance already bound to a superprocess!");
		}
		this.setValue("__superprocess__", IdentifierUtil.toExternalForm(aSuperInstance.getID()));
	}

	public WorkflowInstance getSuperprocessWorkflowInstance() {
		// Converts the stored external id back to a TLID and resolves it through WrapperFactory.
		// Returns null when no parent is bound.
		TLID theSuperInstanceId = this.getSuperProcessId();
		if (StringServices.isEmpty(theSuperInstanceId)) {
			return null;
		}
		return WorkflowInstance.getWorkflowInstance(theSuperInstanceId);
	}

	/**
	 * Answer whether the workflow instance has a superprocess bound.
	 */
	public boolean hasSuperprocessWorkflowInstance() {
		return this.getSuperProcessExternalId() != null;
	}

	/**
	 * Return the workflow instance ids of the subprocesses.
	 * 
	 * @param aStarterActivity
	 *        is the activity where the subprocesses are started
	 */
	private List<String> getSubprocessWorkflowInstanceIds(WorkflowProcessActivity aStarterActivity) {
		// Child ids for a starter activity live in one comma separated string, under a key built
		// from the activity's model id; for model id A1 the key is "__subprocess_starter_aid__A1".
		String theSubInstanceIds = (String) this.getValue("__subprocess_starter_aid__" + aStarterActivity.getModel().getId());
		if (StringServices.isEmpty(theSubInstanceIds)) {
			return Collections.<String> emptyList();
		}
		return StringServices.toList(theSubInstanceIds, ',');
	}

	/**
	 * Return the workflow instances of the subprocesses.
	 * 
	 * @param aStarterActivity
	 *        is the activity where the subprocesses are started
	 */
	public List<WorkflowInstance> getSubprocessWorkflowInstances(WorkflowProcessActivity aStarterActivity) {
		return getSubprocessWorkflowInstances(aStarterActivity, FilterFactory.<Object>trueFilter());
	}

	/**
	 * Return the workflow instances of the subprocesses accepted by the given filter.
	 * 
	 * @param aStarterActivity
	 *        is the activity where the subprocesses are started
	 */
	public List<WorkflowInstance> getSubprocessWorkflowInstances(WorkflowProcessActivity aStarterActivity, Filter<Object> aFilter) {
		List<String> theIDs = this.getSubprocessWorkflowInstanceIds(aStarterActivity);
		List<WorkflowInstance> theReturn = new ArrayList<WorkflowInstance>(theIDs.size());
		for (Iterator theIt = theIDs.iterator(); theIt.hasNext();) {
			// Each stored external id is turned back into a TLID and wrapped before the filter
			// sees it.
			WorkflowInstance theSubInstance = getWorkflowInstance(IdentifierUtil.fromExternalForm((String) theIt.next()));
			if(aFilter.accept(theSubInstance)) { 
				theReturn.add(theSubInstance);
			}
		}
		
		return theReturn;
	}

	/**
	 * @see #getSubprocessWorkflowInstances(Filter)
	 */
	public List<WorkflowInstance> getSubprocessWorkflowInstances() {
		return getSubprocessWorkflowInstances(FilterFactory.<Object>trueFilter());
	}

	/**
	 * Return all {@link WorkflowInstance}s that were created as sub process workflow.
	 * 
	 * @param aFilter
	 *        The {@link Filter} can be used to restrict the result.
	 */
	public List<WorkflowInstance> getSubprocessWorkflowInstances(Filter<Object> aFilter) {
		List<WorkflowInstance> theReturn = new ArrayList<WorkflowInstance>();
		// Concatenates the filtered children of every recorded starter activity, in the order the
		// activities were recorded.
		for (WorkflowProcessActivity theActivity : this.getSubprocessStarterActivities()) {
			theReturn.addAll(this.getSubprocessWorkflowInstances(theActivity, aFilter));
		}
		return theReturn;
	}

	/**
	 * Answer whether the workflow instance has subprocesses bound.
	 */
	public boolean hasSubprocessWorkflowInstances(WorkflowProcessActivity aStarterActivity) {
		return !this.getSubprocessWorkflowInstanceIds(aStarterActivity).isEmpty();
	}

	/**
	 * Answer whether the workflow instance has running subprocesses bound.
	 */
	public boolean hasRunningSubprocesses(WorkflowProcessActivity aStarterActivity) {
		if (hasSubprocessWorkflowInstances(aStarterActivity)) {
			for (WorkflowInstance theWFI : this.getSubprocessWorkflowInstances(aStarterActivity)) {
				WorkflowProcess theProcess = theWFI.getWorkflowProcess();
				int theState = theProcess.getState();
				// One child in the running state is enough, and the loop stops at the first such
				// child.
				if (theState == WorkflowProcess.STATE_RUNNING) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Answer whether the workflow instance has uncompleted subprocesses bound.
	 */
	public boolean hasUncompletedSubprocesses(WorkflowProcessActivity aStarterActivity) {
		if (hasSubprocessWorkflowInstances(aStarterActivity)) {
			for (WorkflowInstance theWFI : this.getSubprocessWorkflowInstances(aStarterActivity)) {
				WorkflowProcess theProcess = theWFI.getWorkflowProcess();
				int theState = theProcess.getState();
				// Every state other than completed counts, so stopped and aborted children also
				// make this true.
				if (theState != WorkflowProcess.STATE_COMPLETED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Add the given subprocess to the workflow instance as sub workflow instance.
	 * 
	 * @param aSubInstance
	 *        is the sub workflow instance
	 * @param aStarterActivity
	 *        is the starter activity that creates the sub workflow instance
	 */
	private void addSubprocessWorkflowInstance(WorkflowInstance aSubInstance, WorkflowProcessActivity aStarterActivity) throws IllegalArgumentException, IllegalStateException {
		if (aSubInstance == null) {
			throw new IllegalArgumentException("Given subprocess must not be null!");
		}
		if (aStarterActivity == null) {
			throw new IllegalArgumentException("Given starter activity must not be null!");
		}
		String theSubInstanceId = IdentifierUtil.toExternalForm(aSubInstance.getID());
		// Rejects registering this instance's own parent as its child, which would make the two
		// instances refer to each other.
		if (aSubInstance.getID().equals(this.getSuperProcessId())) {
			throw new IllegalStateException("The given subprocess is already bound as superprocess!");
		}
		// Appends only unseen ids: with "a,b" stored, adding c stores "a,b,c" and adding b changes
		// nothing. The starter activity is recorded whenever a new id is stored.
		List<String> theSubInstanceIds = this.getSubprocessWorkflowInstanceIds(aStarterActivity);
		if (theSubInstanceIds.isEmpty()) {
			this.setValue("__subprocess_starter_aid__" + aStarterActivity.getModel().getId(), theSubInstanceId);
			this.addSubprocessStarterActivityId(aStarterActivity);
		} else if (!theSubInstanceIds.contains(theSubInstanceId)) {
			String theValue = StringServices.toString(theSubInstanceIds.toArray(), ',');
			theValue = theValue.concat("," + theSubInstanceId);
			this.setValue("__subprocess_starter_aid__" + aStarterActivity.getModel().getId(), theValue);
			this.addSubprocessStarterActivityId(aStarterActivity);
		}
	}

	/**
	 * The id of the superprocess.
	 */
	private TLID getSuperProcessId() {
		// Null when no parent is bound; otherwise the stored external id converted back to a TLID.
		String id = (String) this.getSuperProcessExternalId();
		if (id == null)
			return null;
		return IdentifierUtil.fromExternalForm(id);
	}

	/**
	 * The id of the superprocess in the external form.
	 */
	private Object getSuperProcessExternalId() {
		return this.getValue("__superprocess__");
	}

	/**
	 * Keeps the activity id list free of duplicates, using the same append rule as the child id
	 * lists.
	 */
	private void addSubprocessStarterActivityId(WorkflowProcessActivity aStarterActivity) {
		String theActivityId = aStarterActivity.getModel().getId();
		List<String> theActivityIds = this.getSubprocessStarterActivityIds();
		if (theActivityIds.isEmpty()) {
			this.setValue("__subprocess_starter_activity_ids__", theActivityId);
		} else if (!theActivityIds.contains(theActivityId)) {
			String theValue = StringServices.toString(theActivityIds.toArray(), ',');
			theValue = theValue.concat("," + theActivityId);
			this.setValue("__subprocess_starter_activity_ids__", theValue);
		}
	}

	/**
	 * All activities which are starter activities for a subprocess of the given workflow
	 * instance.
	 */
	public List<WorkflowProcessActivity> getSubprocessStarterActivities() {
		// Resolves each stored activity id through the runtime process.
		List<String> theIds = this.getSubprocessStarterActivityIds();
		List<WorkflowProcessActivity> theReturn = new ArrayList<WorkflowProcessActivity>(theIds.size());
		for (String theId : theIds) {
			theReturn.add(this.getWorkflowProcess().getActivity(theId));
		}
		return theReturn;
	}

	/**
	 * The id of all activities which are starter activities for a subprocess of the given workflow
	 * instance.
	 */
	private List<String> getSubprocessStarterActivityIds() {
		// A missing or empty value yields an immutable empty list.
		String theActivityIds = (String) this.getValue("__subprocess_starter_activity_ids__");
		if (StringServices.isEmpty(theActivityIds)) {
			return Collections.<String> emptyList();
		}
		return StringServices.toList(theActivityIds, ',');
	}

}
