package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.annotation.InstanceFormat;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.config.annotation.defaults.InstanceDefault;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;
import com.cyrarix.basic.util.ResKey;
import com.cyrarix.dob.ex.NoSuchAttributeException;
import com.cyrarix.element.meta.AttributeOperations;
import com.cyrarix.element.meta.AttributeUpdate;
import com.cyrarix.element.meta.AttributeUpdateFactory;
import com.cyrarix.element.meta.MetaElementUtil;
import com.cyrarix.element.meta.form.AttributeFormContext;
import com.cyrarix.element.meta.form.component.EditAttributedComponent;
import com.cyrarix.extensions.ewe.WorkflowServices;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.layout.inbox.WorkflowInstanceResourceProvider;
import com.cyrarix.extensions.ewe.layout.util.ModelResolver;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityParameter;
import com.cyrarix.extensions.ewe.model.Configuration;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.monitor.WorklistEntryAccessor;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.layout.dynamic.DynamicLayoutUtil;
import com.cyrarix.layout.form.FormMember;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.layout.form.model.FormFactory;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;
import com.cyrarix.model.annotate.DisplayAnnotations;
import com.cyrarix.model.annotate.Visibility;
import com.cyrarix.tool.boundsec.BoundCommandGroup;
import com.cyrarix.tool.boundsec.BoundObject;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.CommandHandlerFactory;
import com.cyrarix.tool.boundsec.CommandHandlerProxy;
import com.cyrarix.util.TLContext;
import com.cyrarix.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This component edits the attributes of a WLE. Therefore it uses the presentable information for
 * workflow. All non referenced attributes must be read only. This component can also check whether
 * the current person matches the actor of the WLE. This is implemented in
 * {@link #allow(BoundCommandGroup, BoundObject)}.
 */
public class ParameterBasedTaskView extends EditAttributedComponent implements WorklistEntryAware {

	/**
	 * Interface for the configuration
	 */
	public interface Config extends EditAttributedComponent.Config {
		
		/**
		 * Name of {@link #getCheckAllowOnActor()}.
		 */
		String CHECK_ALLOW_ON_ACTOR = "check-allow-on-actor";

		/**
		 * Name of {@link #getUseLockUnlock()}.
		 */
		String USE_LOCK_UNLOCK_ATTR_NAME = "useLockUnlock";

		/**
		 * Default true; the value is read once in the constructor and returned by
		 * isPerformOnCommit.
		 */
		@Deprecated
		@Name("performOnCommit")
		@BooleanDefault(true)
		boolean getPerformOnCommit();

		/**
		 * Whether access is only allowed to the actor of the current {@link WorklistEntry}.
		 */
		@Name(CHECK_ALLOW_ON_ACTOR)
		@BooleanDefault(false)
		boolean getCheckAllowOnActor();

		@Name("stateChecker")
		@InstanceDefault(StateChecker.DefaultStateChecker.class)
		@InstanceFormat
		StateChecker getStateChecker();

		/**
		 * When true, the "cancelProcess" command is registered.
		 */
		@Name("allowProcessCancel")
		@BooleanDefault(false)
		boolean getAllowProcessCancel();
		
		/**
		 * When true, fields for referenced objects are built only for attributes listed in
		 * maToParameter.
		 */
		@Name("checkParameterMapWhenCreatingFormFields")
		@BooleanDefault(false)
		boolean getCheckParameterMapWhenCreatingFormFields();
		
		/**
		 * When true, getPage always returns the configured page.
		 */
		@Name("suppressDynamicPageLookup")
		@BooleanDefault(false)
		boolean getSuppressDynamicPageLookup();
		
		/**
		 * When true, the lock and unlock commands are registered.
		 */
		@Name(USE_LOCK_UNLOCK_ATTR_NAME)
		@BooleanDefault(true)
		boolean getUseLockUnlock();
		
		/**
		 * Key for apply/commit command
		 */
		@StringDefault("commitEWEActivity")
		String getApplyCommand();


		/**
		 * Key for save command
		 */
		@StringDefault("storeEWEActivity")
		String getSaveCommand();


		/**
		 * Key for edit command
		 */
		@StringDefault("switchEditEWEActivity")
		String getEditCommand();
	}
		
	// Constants

	private static final int CONFIG_FINAL_INDEX = 0;

	private static final int CONFIG_MANDATORY_INDEX = 2;

	private static final String LAYOUT_ATTIBUTE_STATE_CHECKER = "stateChecker";

	private static final String LAYOUT_ATTIBUTE_PERFORM_ON_COMMIT = "performOnCommit";

	private static final String LAYOUT_ATTIBUTE_ALLOW_PROCESS_CANCEL = "allowProcessCancel";

	private static final String LAYOUT_ATTIBUTE_SUPPRESS_DYNAMIC_PAGE_LOOKUP = "suppressDynamicPageLookup";

	private static final String LAYOUT_ATTIBUTE_CHECK_PARAMETER_MAP_WHEN_CREATING_FORM_FIELDS = "checkParameterMapWhenCreatingFormFields";
	
	/**
	 * Name of the form field containing the name of the workflow process.
	 */
	public static final String FIELD_PROCESS_NAME = "_wfiName";
	
	/**
	 * Name of the form field containing the version of the workflow process.
	 */
	public static final String FIELD_PROCESS_VERSION = "_wfiVersion";
	
	// Attributes
	
    /**
     * The model of this component (which should actually be of type WorkflowInstance or WorklistEntry)
     */
    private  Object currentModel = null;

	/**
	 * Maps the {@link TLStructuredTypePart} edited in this view to the parameter name in the workflow model.
	 */
	private Map<TLStructuredTypePart, String> maToParameter = new HashMap<>();

	private boolean performOnCommit;

	private StateChecker stateChecker;

	private boolean _suppressDynamicPageLookup;
	
	private boolean _checkParameterMapWhenCreatingFormFields;

	private final boolean _checkAllowOnActor;

	private final boolean _allowProcessCancel;

	private final boolean _useLockUnlock;
	
	/**
	 * Index 0 holds final, 1 authorized and 2 mandatory parameter names; null until first read and
	 * after each createFormContext.
	 */
	private Collection<String>[] configs;
	
	/**
	 * Null until first read and after each createFormContext.
	 */
	private Map<TLStructuredTypePart, ParameterData> parameterData;

	/** 
	 * The default constructor needed to create this component within the
	 * component-framework
	 */
	public ParameterBasedTaskView(InstantiationContext context, Config someAttrs)
			throws ConfigurationException {
		// Settings are copied once here.
		super(context, someAttrs);
		performOnCommit = someAttrs.getPerformOnCommit();
		stateChecker = someAttrs.getStateChecker();
		_suppressDynamicPageLookup = someAttrs.getSuppressDynamicPageLookup();
		_checkParameterMapWhenCreatingFormFields = someAttrs.getCheckParameterMapWhenCreatingFormFields();
		_checkAllowOnActor = someAttrs.getCheckAllowOnActor();
		_allowProcessCancel = someAttrs.getAllowProcessCancel();
		_useLockUnlock = someAttrs.getUseLockUnlock();
	}

	final public boolean useLockUnlock() {
		return ((Config) getConfig()).getUseLockUnlock();
	}

    @Override
	public boolean allow(BoundCommandGroup aCmdGroup, BoundObject anObject) {
		// With the actor check on, super users are exempt; for everyone else only the actor match
		// decides and super.allow is not consulted.
		if (_checkAllowOnActor && (! TLContext.isSuperUser())) {
			WorklistEntry theEntry = getWorklistEntry();
			// Without a worklist entry there is no actor to match, so access is denied.
			if (theEntry == null) {
				return false;
			}
			Person thePerson = TLContext.getContext().getCurrentPersonWrapper();
			return WorkflowServices.matchActor(thePerson, theEntry.getWorkflowProcess(), theEntry.getActorID(), /* storedValue */true);
		} else {
			return super.allow(aCmdGroup, anObject);
		}
	}
    
	protected boolean usePersBoundComponent() {
		return false;
	}

	/** 
	 * Returns model of this workflow component. If model changes, all attributes are removed.
	 */
	public Object getTaskModel() {
    	Object currentOuterModel = DynamicLayoutUtil.getEnclosingModel(this);
        // When the enclosing model changes, the component leaves edit mode and drops its form
        // context so fields are rebuilt for the new model.
        if (! Utils.equals(currentOuterModel, currentModel)) {
        	currentModel = currentOuterModel;
            // Reset the component mode to "view"
            if (!isInViewMode()) {
                setComponentMode(VIEW_MODE);
            }
            removeFormContext();
        }
        return currentModel;
    }

    /** 
     * Returns the {@link WorkflowInstance} of the current task model. Legacy code uses this to
     * retrieve the {@link WorkflowInstance} as model.
     */
    protected synchronized Object getModelLegacy() {
    	return getWorkflowInstance();
    }
    
	public boolean isModelValid() {
        return true;
    }

    @Override
	public WorklistEntry getWorklistEntry() {
        // The model may be a workflow instance or a worklist entry; the resolver derives the entry
        // from it.
        return ModelResolver.getWorklistEntry(getTaskModel());
    }

    /** 
     * @return The workflow process of the current {@link WorklistEntry}
     */
    public WorkflowProcess getProcess() {
        return ModelResolver.getWorkflowProcess(getTaskModel());
    }

    /** 
     * @return The workflow process instance of the current {@link WorklistEntry}
     */
    public WorkflowInstance getWorkflowInstance() {
        return ModelResolver.getWorkflowInstance(getTaskModel());
    }

    /**
	 * @return The activity of the current {@link WorklistEntry}, or <code>null</code> if there is none.
	 */
    public WorkflowProcessActivity getActivity() {
        // Null when there is no worklist entry.
        WorklistEntry theWLE = getWorklistEntry();
        if (theWLE != null) {
            return theWLE.getWorkflowProcessActivity();
        }

        return null;
    }

	/**
	 * Return true, if the attributeID is a member of the list of parameter names.
	 * 
	 * @param anAttributeId The parameter name which should be checked.
	 * @param someEditAttributes The list of {@link ActivityParameter} instances which should be checked.
	 * @return true if anAttributeID is a member of someEditAttributes.
	 */
	private boolean isEditAttribute(String anAttributeId, Collection<ActivityParameter> someEditAttributes) {
		Iterator<ActivityParameter> theIt = someEditAttributes.iterator();
		while (theIt.hasNext()) {
			ActivityParameter theAP = theIt.next();
			if (theAP.getParameter().equals(anAttributeId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected AttributeUpdate modifyUpdateForAdd(String aName, TLStructuredTypePart aMA, Wrapper anAttributed,
			AttributeUpdate anUpdate) {
		// The superclass update is computed first and the parameter rules below are applied on top
		// of it.
		AttributeUpdate theUpdate = super.modifyUpdateForAdd(aName, aMA, anAttributed, anUpdate);
		if (getWorklistEntry() == null) {
			// Without a running activity every attribute is shown read-only.
			theUpdate.setIsDisabled(true);
			return theUpdate;
		}
		Collection<String>[] theParameterConfs = getParameterConfs();
		boolean isCompleted = getWorklistEntry().getWorkflowProcessActivity().isCompleted();
	
		Collection<ActivityParameter> theEditAttributes = getEditAttributes();
		// Attributes with no entry here, such as ones not named by any input or output parameter
		// or whose lookup failed, fall to the last branch and are always disabled.
		ParameterData thePD = getParameterData().get(aMA);
		if (thePD != null) {
			// Output parameters stay editable unless the activity is completed and the parameter
			// is listed as final; input-only parameters are always disabled.
			if (isEditAttribute(thePD.getParameterId(), theEditAttributes)) {
				// Set disabled, if activity is already completed *and* attribute
				// is final.
				if (isCompleted && theParameterConfs[CONFIG_FINAL_INDEX].contains(thePD.parameterId)) {
					theUpdate.setIsDisabled(true);
				}
			}
			else {
				theUpdate.setIsDisabled(true);
			}
			
			// Make it mandatory if necessary
			if (theParameterConfs[CONFIG_MANDATORY_INDEX].contains(thePD.parameterId)) {
				theUpdate.setIsMandatory(true);
			}
			else {
				theUpdate.setIsMandatory(false);
			}
		}
		else {
			// The attribute is not one of the activity parameters.
			theUpdate.setIsDisabled(true);
		}
		return theUpdate;
	}

    /** 
	 * @param newMode
	 * @return The created form-context
	 */
    @Override
	public FormContext createFormContext(boolean newMode) {
		// Both caches are dropped so the activity configuration and parameter data are read again
		// for the current model. Until createReferencedAttributes runs below, maToParameter is
		// empty and getParameterNameFor returns the plain attribute name.
		parameterData = null;
		configs = null;
		maToParameter = new HashMap<>();
        if (getModel() != null) {
            FormContext theContext = super.createFormContext(newMode);
			WorkflowInstance theWFI = getWorkflowInstance();
			
        	String theName;
        	String theVersion;
            if ((theContext instanceof AttributeFormContext) && (theWFI != null)) {
            	theName = (String) WorklistEntryAccessor.INSTANCE.getValue(getWorklistEntry(), "_title");
            	theVersion = WorkflowInstanceResourceProvider.INSTANCE_WITH_NAME.getLabel(theWFI);
				createReferencedAttributes((AttributeFormContext) theContext);
            } else {
            	// The name and version fields are always added, with placeholders when there is no
            	// workflow instance or the context is not attribute-based.
            	theName = "???";
            	theVersion = "???";
            }
			theContext.addMember(FormFactory.newStringField(FIELD_PROCESS_NAME, theName, true));
			theContext.addMember(FormFactory.newStringField(FIELD_PROCESS_VERSION, theVersion, true));
			return theContext;
        } else {
            // Without a model the context has neither the process name nor the version field.
            return new AttributeFormContext(getResPrefix());
        }
    }
	
	/**
	 * Reads the parameter configurations.
	 * 
	 * @return Array of three {@link Collection Collections} of {@link String} containing the
	 *         parameter names. The first is the list of final parameters, the second list of
	 *         "authorized" parameters, the third the list of mandatory parameters.
	 */
	protected Collection<String>[] getParameterConfs() {
		// Cached until the next createFormContext resets it.
		if (configs == null) {
			Configuration theConf = getWorkflowInstance().getWorkflow().getConfiguration();
			// The activity configuration is keyed by the id of the activity model; this needs a
			// current worklist entry and workflow instance.
			Map<String, String> theAC = theConf.getActivityConfig(getWorklistEntry().getWorkflowProcessActivity().getModel().getId());
			String theFinals = theAC.get("finalParameters");
			String theAuths = theAC.get("authorizedParameters");
			String theMands = theAC.get("mandatoryParameters");
			
			
			Collection<String>[] theResult = new Collection[3];
			// Each entry is a comma-separated list of parameter names, e.g. "a,b" gives [a, b].
			theResult[CONFIG_FINAL_INDEX] = StringServices.toList(theFinals, ',');
			theResult[1] = StringServices.toList(theAuths, ',');
			theResult[CONFIG_MANDATORY_INDEX] = StringServices.toList(theMands, ',');
			
			// Missing lists are replaced by empty ones so callers can call contains without null
			// checks.
			if (theResult[CONFIG_FINAL_INDEX] == null) {
				theResult[CONFIG_FINAL_INDEX] = new ArrayList<>();
			}
			if (theResult[1] == null) {
				theResult[1] = new ArrayList<>();
			}
			if (theResult[CONFIG_MANDATORY_INDEX] == null) {
				theResult[CONFIG_MANDATORY_INDEX] = new ArrayList<>();
			}
			configs = theResult;
		}
		return configs;
	}

	/**
	 * Creates and returns a {@link Map}, which hold information concerning the
	 * {@link ActivityParameter} instances and {@link TLStructuredTypePart} attributed for the current {@link ActivityParameter}
	 * and the current WLE.
	 * 
	 * @return The requested {@link Map} with its data.
	 */
	protected Map<TLStructuredTypePart, ParameterData> getParameterData() {
		// View parameters are filled first and edit parameters second; a later put for the same
		// attribute replaces the earlier entry, so output parameters win over input ones.
		if (parameterData == null) {
			Map<TLStructuredTypePart, ParameterData> theParameterData =
				new HashMap<>();
			fillParameterData(theParameterData, getViewAttributes());
			fillParameterData(theParameterData, getEditAttributes());
			parameterData = theParameterData;
		}
		return parameterData;
	}

	/**
	 * Fills the given {@link Map} with information concerning the
	 * {@link ActivityParameter} instances and {@link TLStructuredTypePart} attributed for the current {@link ActivityParameter}
	 * and the current WLE.
	 * 
	 * @param theParameterData
	 *            The {@link Map} which should be filled.
	 * @param theEditAttributes
	 *            The {@link Collection} of {@link ActivityParameter} instances
	 *            which should be used for the fill operation.
	 */
	private void fillParameterData(
			Map<TLStructuredTypePart, ParameterData> theParameterData,
			Collection<ActivityParameter> theEditAttributes) {
		WorkflowInstance theWFI = getWorkflowInstance();
		Iterator<ActivityParameter> theIt = theEditAttributes.iterator();
		while (theIt.hasNext()) {
			ActivityParameter theMA = theIt.next();
			String theMAName = theMA.getParameter();
			try {
				ParameterData thePD = new ParameterData(theWFI, theMAName);
				theParameterData.put(thePD.getMetaAttribute(), thePD);
			} catch (Exception e) {
				Logger.error("Declared edit attribute for MA (" + theMAName
						+ ") not found.", e, this);
			}
		}
	}
    /**
     * Returns the name of the parameter for a given meta attribute.
	 */
	protected String getParameterNameFor(TLStructuredTypePart aMA) {
		if (maToParameter == null) {
			return aMA.getName();
		}
		String theName = maToParameter.get(aMA);
		return theName == null ? aMA.getName() : theName;
	}

	/**
	 * Decides by the parameter name instead of looking up the parameter value.
	 * 
	 * @return Whether the parameter name of the given meta attribute is an output parameter of
	 *         the current activity.
	 */
	public boolean isEditField(TLStructuredTypePart aMetaAttribute) {
		return isEditField(getParameterNameFor(aMetaAttribute));
	}

	/**
	 * @param aMetaAttributeName
	 *            The name of the attribute which should be checked.
	 * @return Whether the attribute is mentioned by the parameters of the
	 *         current {@link WorklistEntry}.
	 */
	private boolean isEditField(String aMetaAttributeName) {
		// Without a worklist entry nothing counts as editable.
		WorklistEntry theWLE = getWorklistEntry();
		if (theWLE == null) {
			return false;
		}
		Activity theActivity = theWLE.getWorkflowProcessActivity().getModel();
		Collection<ActivityParameter> theColl = theActivity.getOutput();
		Iterator<ActivityParameter> theIt = theColl.iterator();
		while (theIt.hasNext()) {
            ActivityParameter theParam = theIt.next();
            if (theParam.getParameter().equals(aMetaAttributeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides by the parameter name instead of looking up the parameter value.
	 * 
	 * @return Whether the parameter name of the given meta attribute is an input parameter of
	 *         the current activity, or there is no current {@link WorklistEntry}.
	 */
	public boolean isViewField(TLStructuredTypePart aMetaAttribute) {
		return isViewField(getParameterNameFor(aMetaAttribute));
	}

	private boolean isViewField(String aMetaAttributeName) {
		WorklistEntry theWLE = getWorklistEntry();
        // Without a worklist entry every attribute counts as viewable, the opposite default of
        // isEditField.
        if (theWLE == null) {
            return true;
        }
        Activity theActivity = theWLE.getWorkflowProcessActivity().getModel();
        Collection<ActivityParameter> theColl = theActivity.getInput();
        Iterator<ActivityParameter> theIt = theColl.iterator();
        while (theIt.hasNext()) {
            ActivityParameter theParam = theIt.next();
            if (theParam.getParameter().equals(aMetaAttributeName)) {
                return true;
            }
        }
        return false;
	}

	/**
     * The exclude list defines all attributes that do not need to be display
     *
     * @See com.cyrarix.element.meta.form.component.EditAttributedComponent#getExcludeList()
     */
    @Override
	public List<String> getExcludeList() {
        List<String> theExcludes = super.getExcludeList();

		WorkflowInstance theWFI = getWorkflowInstance();
        if (theWFI != null) {
            // Starts from all attribute names of the instance type and removes those named as view
            // or edit parameters. For a type with a, b and c, input a and output b, c is excluded
            // in addition to the superclass excludes.
            Collection<String> theAttributes = getAttributeNames(theWFI);
            // Exclude all attributes of the instance except the view and edit
            // attributes.
            removeAttributes(theAttributes, getViewAttributes());
            removeAttributes(theAttributes, getEditAttributes());
            // Collected in a set, so names excluded by both sources appear once and the superclass
            // order is not kept.
            theAttributes.addAll(theExcludes);
            theExcludes = new ArrayList<>(theAttributes);
        }

        return theExcludes;
    }

    /**
     * Supports {@link WorkflowInstance}s and {@link WorklistEntry}s as model.
     */
	protected boolean supportsInternalModel(Object anObject) {
        return ((anObject instanceof WorkflowInstance) || (anObject instanceof WorklistEntry));
    }

	/**
	 * Overwritten to register the workflow-related commands
	 * 
	 * @see com.cyrarix.layout.component.Component#registerCommands()
	 */
    @Override
	protected void registerCommands() {
		super.registerCommands();
		registerCommandHandler("eweSimpleActivityCommit");

		if (useLockUnlock()) {
			registerCommandHandler("lockEWEActivity");
			registerCommandHandler("unlockEWEActivity");
		}
		if (_allowProcessCancel) {
			registerCommandHandler("cancelProcess");
		}
	}

	@Override
	protected void registerCommandHandler(String aKey) {
		registerCommandHandler(aKey, true);
	}

    /**
     * Register the command handler that belongs to the given ID. This method
     * instantiates the handler corresponding to this session and registers it
     * at the command model.
     * 
     * @param aKey
     *            the key of the command handler
     */
	protected void registerCommandHandler(String aKey, boolean asButtonCommand) {
		// Empty keys are ignored without a warning.
		if (StringServices.isEmpty(aKey)) {
			return;
		}

        CommandHandler theHandler = fetchCommandHandler(aKey);

        if (theHandler != null) {
			// Wrap the handler to be able prvide part I18N-Keys dynamically.
			// Activities can specify individual commit-I18N keys (i.e. part
			// labels).
			CommandHandler theDelegat = new CommandHandlerProxy() {
				protected CommandHandler impl() {
					return theHandler;
				}

				@Override
				public ResKey getResourceKey(LayoutComponent component) {
                    return getDefaultI18NKeyForCommand(this, super.getResourceKey(component));
				}

				@Override
				public boolean needsConfirm() {
                    return needsConfirmForCommand(this, super.needsConfirm());
				}
			};

			registerCommandHandler(theDelegat, asButtonCommand);
        } else {
            // A missing handler is logged and the command is not registered.
            Logger.warn("No handler found for '" + aKey + "'", this);
        }
    }

	/**
	 * Fetch the command handler that belongs to the given ID.
	 * 
	 * @param aKey
	 *            the key of the command handler
	 * @return The command handler stored under the given key. May be
	 *         <code>null</code>, if no handler was defined for the given key.
	 */
	private CommandHandler fetchCommandHandler(String aKey) {
		return CommandHandlerFactory.getInstance().getHandler(aKey);
	}

	ResKey getDefaultI18NKeyForCommand(CommandHandler aCommandHandler, ResKey aCommandHandlerDefaultI18NKey) {
		String theId = aCommandHandler.getID();
		String theSaveHandlerId = getApplyCommandHandlerName();

		// Only the apply command gets an activity-specific label from the "commitI18NKey" entry;
		// every other command keeps its own resource key.
		if (Utils.equals(theId, theSaveHandlerId)) {
			// Save-Command...
			// Activities can specify individual commit-I18N keys (i.e. part
			// labels).
			WorkflowProcessActivity theWPA = getActivity();
			if (theWPA != null) {
				Map<String, String> theActivityConf =
					getWorkflowInstance().getWorkflow().getConfiguration().getActivityConfig(theWPA.getModel().getId());
				String theCommitI18NKey = theActivityConf.get("commitI18NKey");
				if (theCommitI18NKey != null) {
					return ResKey.legacy(theCommitI18NKey);
				}
			}
		}

		return aCommandHandlerDefaultI18NKey;
	}

	boolean needsConfirmForCommand(CommandHandler aCommandHandler, boolean aCommandHandlerNeedsConfirm) {
		String theId = aCommandHandler.getID();
		String theSaveHandlerId = getApplyCommandHandlerName();

		if (Utils.equals(theId, theSaveHandlerId)) {
			// Save-Command...
			// Activities can specify whether the commit needs a
			// confirmation.
			WorkflowProcessActivity theWPA = getActivity();
			if (theWPA != null) {
				Map<String, String> theActivityConf =
					getWorkflowInstance().getWorkflow().getConfiguration().getActivityConfig(theWPA.getModel().getId());
				String theNeedsConfirmConf = theActivityConf.get("needsConfirm");
				// A missing or empty "needsConfirm" entry keeps the handler's own setting.
				// Boolean.valueOf yields true only for "true" in any case, so "yes" gives false.
				if (! StringServices.isEmpty(theNeedsConfirmConf)) {
					return Boolean.valueOf(theNeedsConfirmConf);
				}
			}
		}

		return aCommandHandlerNeedsConfirm;
	}

    public boolean isSimpleActivity() {
        // True also when there is no current activity, since the edit list is then empty.
        return getEditAttributes().isEmpty();
    }

    private Collection<String> getAttributeNames(WorkflowInstance aWFI) {
        Collection<String> theResult = new HashSet<>();
		Collection<? extends TLStructuredTypePart> theMetaAttributes =
			MetaElementUtil.getMetaAttributes(aWFI.tType());
        for (TLStructuredTypePart theMA : theMetaAttributes) {
            theResult.add(theMA.getName());
        }

        return theResult;
    }

	/**
	 * Removes all edits attributes from the given attribute collection.
	 * 
	 * @param someOrigs
	 *            The collection removing from
	 * @param someToRemove
	 *            The elements to remove.
	 */
	private void removeAttributes(Collection<String> someOrigs,
			Collection<ActivityParameter> someToRemove) {
		if (someToRemove != null) {
			Iterator<ActivityParameter> theIt = someToRemove.iterator();
			while (theIt.hasNext()) {
				ActivityParameter theRemove = theIt.next();
				someOrigs.remove(theRemove.getParameter());
			}
		}
	}

	/**
	 * Gets a list of {@link ActivityParameter} which should be rendered in
	 * view-mode. This are all parameters defined as view parameters in the
	 * activity.
	 * 
	 * @return A {@link Collection} of {@link ActivityParameter} instances.
	 */
    private Collection<ActivityParameter> getViewAttributes() {
        WorkflowProcessActivity theWPA = getActivity();
        if (theWPA != null) {
            Activity theActivity = theWPA.getModel();
            Collection<ActivityParameter> theResult = theActivity.getInput();
            // A missing input list is treated as empty.
            return theResult != null ? theResult : Collections.<ActivityParameter> emptyList();
        }
        else {
            // Without an activity every attribute of the instance type that is not display-hidden
            // is offered as a view parameter.
            Collection<ActivityParameter> theResult = new ArrayList<>();
			Collection<? extends TLStructuredTypePart> theMetaAttributes =
				MetaElementUtil.getMetaAttributes(getWorkflowInstance().tType());
			for (TLStructuredTypePart theMA : theMetaAttributes) {
                if (! DisplayAnnotations.isHidden(theMA)) {
                    theResult.add(new ActivityParameter(theMA));
                }
            }					
            return theResult;
        }
    }

	/**
	 * Gets a list of {@link ActivityParameter} which should be rendered in
	 * edit-mode. This are all parameters defined as edit parameters in the
	 * activity.
	 * 
	 * @return A {@link Collection} of {@link ActivityParameter} instances.
	 */
    private Collection<ActivityParameter> getEditAttributes() {
        WorkflowProcessActivity theWPA = getActivity();
        if (theWPA != null) {
            Activity theActivity = theWPA.getModel();
            Collection<ActivityParameter> theResult = theActivity.getOutput();
            // A missing output list is treated as empty.
            return theResult != null ? theResult : Collections.<ActivityParameter> emptyList();
        }

        return Collections.emptyList();
    }

    /**
     * Creates all non-attribute WE related activity parameters for the model of
     * this component
     */
	private void createReferencedAttributes(AttributeFormContext aFC) {
        WorkflowProcessActivity theWPA = getActivity();
        if (theWPA != null) {
            Activity theActivity = theWPA.getModel();
            WorkflowInstance theWFI = getWorkflowInstance();

			// Do not check *all* parameters here but only those which are
			// relevant in this very view.

            Set<Wrapper> theAttributes = new HashSet<>();
            // The whole map and attribute set are filled before any constraint is added, because
            // addAttributedConstraints with the parameter-map check skips every attribute not yet
            // in maToParameter.
            fillReferencedAttributeMap(theWFI, theActivity, theAttributes);
            Iterator<Wrapper> theIt = theAttributes.iterator();
            while (theIt.hasNext()) {
				addAttributedConstraints(theIt.next(), aFC, _checkParameterMapWhenCreatingFormFields);
			}
        }
    }

	/**
	 * If <code>checkParameterMap</code> is false call
	 * {@link #addAttributedConstraints(Wrapper, AttributeFormContext)}. If
	 * <code>checkParameterMap</code> is true do not call
	 * {@link #addAttributedConstraints(Wrapper, AttributeFormContext)} but
	 * perform steps to calculate corresponding
	 * {@link AttributeUpdate}. If the {@link TLClass} of
	 * <code>theAttributed</code> contains a {@link TLStructuredTypePart} which
	 * still occurs in {@link #maToParameter} then a
	 * {@link AttributeUpdate} is calculated and added to
	 * <code>theContext</code> to create the corresponding component for this
	 * {@link TLStructuredTypePart}.
	 * 
	 * @param theAttributed
	 *            See description.
	 * @param theContext
	 *            See description.
	 * @param checkParameterMap
	 *            See description.
	 */
    protected void addAttributedConstraints(
    		Wrapper theAttributed,
    		AttributeFormContext theContext,
    		boolean checkParameterMap) {
    	if (!checkParameterMap) {
    		addAttributedConstraints(theAttributed, theContext);
    		return;
    	}
		TLClass theME = getMetaElement(theAttributed);
		// An object without a type contributes no fields.
		if (theME == null) {
			return;
		}
		Collection<? extends TLStructuredTypePart> theMetaAttributes =
			MetaElementUtil.getMetaAttributes(theME);
		for (TLStructuredTypePart theMA : theMetaAttributes) {
			// Only attributes registered in maToParameter get a field; all other attributes of the
			// referenced object are left out.
			if (!maToParameter.containsKey(theMA)) {
				continue;
			}
			String theName = theMA.getName();
			Visibility theAttMode = getAttributeVisibility(theMA);
			if (theAttMode == Visibility.HIDDEN) {
				continue;
			}
			boolean isDisabled =
					AttributeOperations.isReadOnly(theMA) || (theAttMode == Visibility.READ_ONLY);
			AttributeUpdate theUpdate =
					AttributeUpdateFactory.createAttributeUpdateForEdit(theMA, theAttributed, isDisabled);
			// No update means the attribute gets no field.
			if (theUpdate == null) {
				continue;
			}
			// This applies the parameter-based disabled and mandatory rules to fields of
			// referenced objects as well.
			theUpdate = modifyUpdateForAdd(theName, theMA, theAttributed, theUpdate);
			if (theUpdate != null) {
				FormMember theMember = theContext.addFormConstraintForUpdate(theUpdate);
				// Display-hidden attributes still get a form member so their value takes part in
				// the form, but it is not shown.
				if (DisplayAnnotations.isHidden(theMA)) {
					theMember.setVisible(false);
				}
				postProcessFormMember(
						theName,
						theMember,
						theMA,
						theAttributed,
						theUpdate,
						theContext);
			}
		}
	}

	/**
	 * Determines all attributed parameters in the given activity and fill them
	 * in the given map within the data of the parameters: ma and parameter id
	 */
	private void fillReferencedAttributeMap(
		WorkflowInstance anWFI,
		Activity anActivity,
		Set<Wrapper> someAttributes) {
		// A set, so a parameter listed as both input and output is resolved only once.
		Collection<ActivityParameter> theParameters = new HashSet<>();
		theParameters.addAll(anActivity.getInput());
		theParameters.addAll(anActivity.getOutput());
		Iterator<ActivityParameter> theIt = theParameters.iterator();
		while (theIt.hasNext()) {
			ActivityParameter theParameter = theIt.next();
			ParameterData thePD = new ParameterData(anWFI, theParameter.getParameter());
			// Identity test: parameters whose value lives on the workflow instance itself are
			// handled by the regular form, so only objects other than the instance are collected
			// here and mapped in maToParameter. A path through an unset reference gets no field.
			if (thePD.attributed != anWFI && thePD.attributed != null) {
				someAttributes.add(thePD.attributed);
				adjustMaToParameterMap(theParameter.getParameter(), thePD);
			}
		}
	}

	/**
	 * @param aParameterName
	 *            Name of the parameter
	 * @param aPD
	 *            The parameter data which should be used to fill the
	 *            ma-to-parameter map
	 */
	private void adjustMaToParameterMap(String aParameterName, ParameterData aPD) {
		try {
			// The key is the attribute of the referenced object's type that the parameter data
			// names, not an attribute of the workflow instance.
			maToParameter.put(
				MetaElementUtil.getMetaAttribute((TLClass)aPD.attributed.tType(), aPD.getAttributeName()),
				aParameterName);
		}
		catch (NoSuchAttributeException e) {
			// On failure the parameter is left out of maToParameter, so with the parameter-map
			// check it gets no field.
			Logger.error(
				"Could nof update ma to parameter map for parameter " + aParameterName,
				e,
				this);
		}
	}

    /** 
     * @return The name of the type of the current {@link WorkflowInstance}, or
	 *         <code>null</code>, if there is no current {@link WorkflowInstance}.
     */
	protected String getMetaElementName() {
        WorkflowInstance theWFI = getWorkflowInstance();
        if (theWFI == null) {
            return null;
        }
        return theWFI.tType().getName();
    }
    
	/**
	 * @see Config#getPerformOnCommit()
	 */
	@Override
	public boolean isPerformOnCommit() {
		return performOnCommit;
	}

    /**
     * The {@link StateChecker} configured for this component.
     */
    public StateChecker getStateChecker() {
        return stateChecker;
    }

    /**
     * Resolves the page for the current {@link WorklistEntry}, unless the dynamic page lookup is
     * suppressed.
     */
    @Override
	public String getPage() {
    	String defaultPage = super.getPage();
		// Suppression skips the worklist entry lookup and always uses the configured page.
		if (_suppressDynamicPageLookup) {
			return defaultPage;
		}
    	WorklistEntry entry = getWorklistEntry();
    	return WorklistEntryPageResolver.INSTANCE.getPage(entry, defaultPage);
    }
    
}
