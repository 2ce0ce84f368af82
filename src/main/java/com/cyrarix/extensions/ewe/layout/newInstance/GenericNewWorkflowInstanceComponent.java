package com.cyrarix.extensions.ewe.layout.newInstance;

import com.cyrarix.basic.CollectionUtil;
import com.cyrarix.basic.col.Filter;
import com.cyrarix.basic.col.FilterUtil;
import com.cyrarix.basic.col.Mapping;
import com.cyrarix.basic.col.TypedAnnotatable;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;
import com.cyrarix.basic.xml.DOMUtil;
import com.cyrarix.element.meta.AttributeOperations;
import com.cyrarix.element.meta.AttributeUpdate;
import com.cyrarix.element.meta.AttributeUpdateFactory;
import com.cyrarix.element.meta.MetaElementUtil;
import com.cyrarix.element.meta.form.AttributeFormFactory;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.WorkflowServices;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityParameter;
import com.cyrarix.extensions.ewe.model.Configuration;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.gui.layout.ButtonComponent;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.layout.Control;
import com.cyrarix.layout.ResPrefix;
import com.cyrarix.layout.component.Selectable;
import com.cyrarix.layout.form.FormContainer;
import com.cyrarix.layout.form.FormField;
import com.cyrarix.layout.form.FormMember;
import com.cyrarix.layout.form.ValueListener;
import com.cyrarix.layout.form.component.AbstractCreateCommandHandler;
import com.cyrarix.layout.form.component.FormComponent;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.layout.form.model.FormFactory;
import com.cyrarix.layout.form.model.FormGroup;
import com.cyrarix.layout.form.model.SelectField;
import com.cyrarix.layout.form.template.ControlProvider;
import com.cyrarix.layout.form.template.DefaultFormFieldControlProvider;
import com.cyrarix.layout.form.template.FormGroupControl;
import com.cyrarix.layout.form.template.FormTemplate;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.mig.html.layout.LayoutContainer;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;
import com.cyrarix.model.annotate.TLSortOrder;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.CommandHandlerFactory;
import com.cyrarix.util.error.TopLogicException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Component offering the user a dialog to select the workflow to instantiate and parameterize it.
 */
public class GenericNewWorkflowInstanceComponent extends FormComponent {

	public static final String FIELD_PROCESS = "_process";

	public static final String GROUP_CONTENT = "_content";

	private static final TypedAnnotatable.Property<EWEWorkflow> PROP_WORKFLOW = new TypedAnnotatable.Property<>(EWEWorkflow.class,
		"workflow");

	private static final Document TEMPLATE = DOMUtil.parseThreadSafe(
		"<div xmlns='http://www.w3.org/1999/xhtml'" +
			" xmlns:t='http://www.top-logic.com/ns/form/template/1.0'" +
			" xmlns:p='http://www.top-logic.com/ns/form/pattern/1.0'>" +
			"<table class='frm'>" +
				"<t:items><tr>" +
					"<td class='label' style='width:0%;'><p:self style='label' />:</td>" +
					"<td class='content' style='width:100%;'><p:self /></td>" +
				"</tr></t:items>" +
			"</table></div>");

	public interface Config extends FormComponent.Config {

		@StringDefault(GenericNewWorkflowInstanceCommandHandler.COMMAND_ID)
		public String getCreateCommandHandler();

	}

	/**
	 * Create a {@link GenericNewWorkflowInstanceComponent} from configuration.
	 */
	public GenericNewWorkflowInstanceComponent(InstantiationContext context, Config config) throws ConfigurationException {
		super(context, config);
	}

	@Override
	public FormContext createFormContext() {
		FormContext theContext = new FormContext(this);
		final SelectField theSelect = createProcessSelectField();
		final FormGroup theContent = createContentGroup();

		theContext.addMember(theSelect);
		theContext.addMember(theContent);

		// Builds the fields for a preselected workflow right away, which happens only when exactly
		// one workflow is offered. Later changes arrive through the listener.
		updateContentGroup(theContent, theSelect.getSelection());

		theSelect.addValueListener(new ValueListener() {
			@Override
			public void valueChanged(FormField aField, Object oldValue, Object newValue) {
				SelectField theField = (SelectField) aField;
				List<?> theValue = theField.getSelection();
				updateContentGroup(theContent, theValue);
			}
		});

		return theContext;
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	protected boolean supportsInternalModel(Object anObject) {
		// Any model is accepted, since the form is built from the active workflows rather than
		// from the model.
		return true;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void registerCommands() {
		super.registerCommands();
		registerButtonCommand(getCreateCommandHandler());
	}

	@Override
	protected void becomingInvisible() {
		super.becomingInvisible();

		// Dropping the context when hidden makes the next display call createFormContext again.
		// That re-reads the active workflows and the context options from the then-visible
		// components.
		removeFormContext();
	}

	/**
	 * Rebuild the content group according to the given list of selected workflows.
	 */
	protected void updateContentGroup(FormGroup aGroup, Collection<?> aSelection) {
		// A null workflow keeps no attributes, so every field of the earlier selection is removed
		// below and the group holds no fields.
		EWEWorkflow theWorkflow = (EWEWorkflow) CollectionUtil.getSingleValueFromCollection(aSelection);
		// Names are copied here and struck off as the new workflow's attributes are processed.
		// Whatever is left afterwards belongs only to the earlier workflow and is removed.
		List<String> theFields = CollectionUtil.toList(aGroup.getFieldNames());
		if (theWorkflow != null) {
			String theContextName =
				theWorkflow.getWorkflow().getConfiguration().getConfig().get("subjectNames");
			SelectField theContext = null;
			TLStructuredTypePart theContextMA = null;

			for (TLStructuredTypePart theMA : getAttributes(theWorkflow)) {
				String theName = theMA.getName();
				theFields.remove(theName);
				FormMember theField;
				if (aGroup.hasMember(theName)) {
					// Recreating discards any value the user entered for an attribute shared with
					// the earlier workflow.
					theField = updateField(aGroup, theName, theMA);
				} else {
					theField = createField(aGroup, theName, theMA);
				}
				// Only the attribute named by the workflow's "subjectNames" entry gets context
				// options, and only when its field is a SelectField.
				if (theName.equals(theContextName) && (theField instanceof SelectField)) {
					theContext = (SelectField) theField;
					theContextMA = theMA;
				}
			}
			if (theContext != null) {
				setContextOptions(theContext, findContextOptions(theWorkflow, theContextMA));
			}
		}
		for (String theName : theFields) {
			aGroup.removeMember(theName);
		}
		// Stored after the fields are rebuilt because getTemplate reads it for the resource
		// prefix. Null falls back to the component's own prefix.
		aGroup.set(PROP_WORKFLOW, theWorkflow);
	}

	/**
	 * Create a field for the given {@link TLStructuredTypePart} within the given group.
	 */
	protected FormMember createField(FormGroup aGroup, String aName, TLStructuredTypePart aMA) {
		AttributeUpdate theUpdate = AttributeUpdateFactory.createAttributeUpdateForCreate(aMA);
		// A null member is not added. For the context attribute it fails the SelectField test, so
		// no options are set.
		FormMember theField = getFormFactory().toFormMember(theUpdate, null, aName);
		// ensure to add it to the group
		if (theField != null) {
			aGroup.addMember(theField);
		}
		return theField;
	}

	/**
	 * Update the field for the given {@link TLStructuredTypePart} within the given group.
	 */
	protected FormMember updateField(FormGroup aGroup, String aName, TLStructuredTypePart aMA) {
		// just remove and recreate
		aGroup.removeMember(aName);
		return createField(aGroup, aName, aMA);
	}

	/**
	 * Return the command handler that creates the new workflow instance.
	 */
	protected CommandHandler getCreateCommandHandler() {
        String handlerId = ((Config) this.getConfig()).getCreateCommandHandler();
        return CommandHandlerFactory.getInstance().getHandler(handlerId);
	}

	/**
	 * Return the field that contains the selection of the workfow to instantiate.
	 */
	protected SelectField createProcessSelectField() {
		List<EWEWorkflow> theValue = null;
		List<EWEWorkflow> theOptions = getActiveWorkflows();

		int theSize = theOptions.size();
		// With zero or one workflow the choice cannot be changed. With one it is preselected; with
		// none the mandatory field stays empty.
		boolean isImmutable = (theSize < 2);
		if (theSize == 1) {
			theValue = theOptions;
		}
			
		SelectField theField = FormFactory.newSelectField(
			FIELD_PROCESS,
			theOptions,
			false,
			theValue,
			isImmutable);
		theField.setMandatory(true);
		return theField;
	}

	/**
	 * Create the group where the sub-fields for the selected workflow are added to.
	 */
	protected FormGroup createContentGroup() {
		FormGroup theGroup = new FormGroup(GROUP_CONTENT, getResPrefix());
		theGroup.setControlProvider(new ControlProvider() {
			@Override
			public Control createControl(Object aModel, String style) {
				final FormGroup theInner = (FormGroup) aModel;
				// The template is built when the control is created, so it uses the resource
				// prefix of the workflow selected at that time.
				return new FormGroupControl(theInner, getTemplate(theInner));
			}
		});
		return theGroup;
	}

	protected Collection<Wrapper> findContextOptions(EWEWorkflow aWF, TLStructuredTypePart aMA) {
		Collection<Wrapper> theObjects = new HashSet<>();
		// Gathers selections and models of every visible non-button component in the main layout.
		// The set drops duplicates, so their order is unspecified.
		for (LayoutComponent theComp : getVisibleComponents()) {
			if (theComp instanceof Selectable) {
				addValue(theObjects, ((Selectable) theComp).getSelected());
			} else {
				addValue(theObjects, theComp.getModel());
			}
		}
		return theObjects;
	}

	protected void addValue(Collection<Wrapper> someAttributes, Object anObject) {
		if (anObject instanceof Collection) {
			for (Object theObject : ((Collection<?>) anObject)) {
				if (theObject instanceof Wrapper) {
					someAttributes.add((Wrapper) theObject);
				}
			}
		} else if (anObject instanceof Wrapper) {
			someAttributes.add((Wrapper) anObject);
		}
	}

	/**
	 * Empty or null options leave the field unchanged. A field without options of its own gets all
	 * found objects, selected when there is exactly one. Otherwise only found objects the field
	 * already offers are kept. If none match, nothing changes; one match is selected; several on a
	 * mandatory field make it editable again.
	 */
	protected void setContextOptions(SelectField field, Collection<Wrapper> options) {
		if (!CollectionUtil.isEmptyOrNull(options)) {
			List<Wrapper> displayedOptions = CollectionUtil.toList(options);
			List<?> genericOptions = field.getOptions();
			if (genericOptions.isEmpty()) {
				field.setOptions(displayedOptions);
				if (displayedOptions.size() == 1) {
					field.initSelection(displayedOptions);
				}
			} else {
				Set<Object> supportedOptions = new HashSet<>(genericOptions);
				// Example: field offers {A, B, C} and the visible components yield {B, C, D}, so
				// the field is narrowed to {B, C}.
				supportedOptions.retainAll(options);
				if (!supportedOptions.isEmpty()) {
					field.setOptions(CollectionUtil.toList(supportedOptions));
					if (supportedOptions.size() == 1) {
						field.initSingleSelection(CollectionUtil.getFirst(supportedOptions));
					} else {
						if (field.isMandatory()) {
							field.setImmutable(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Return the {@link FormTemplate} that should be used for the selected workflow specified by
	 * given group.
	 */
	protected FormTemplate getTemplate(FormGroup aGroup) {
		EWEWorkflow theWF = aGroup.get(PROP_WORKFLOW);
		ResPrefix theResPrefix = (theWF != null) ? ResPrefix.legacyString(theWF.getResourceKey()) : getResPrefix();
		return new FormTemplate(theResPrefix, DefaultFormFieldControlProvider.INSTANCE, true, TEMPLATE);
	}

	/**
	 * List with all workflows that may be instantiated by the user.
	 */
	protected List<EWEWorkflow> getActiveWorkflows() {
		List<EWEWorkflow> theList = new ArrayList<>();
		Map<String, EWEWorkflow> theWorkflows = EWEDriver.getWorkflowContext().getActiveWorkflows();
		for (EWEWorkflow theWF : theWorkflows.values()) {
			if (isRelevantWorkflow(theWF)) {
				theList.add(theWF);
			}
		}
		return theList;
	}

	/**
	 * Test, if the given {@link EWEWorkflow} is relevant for the user to start it.
	 */
	protected boolean isRelevantWorkflow(EWEWorkflow anEWE) {
		Configuration theConfig = anEWE.getWorkflow().getConfiguration();
		String theValue = theConfig.getConfig().get("generic");

		// Boolean.valueOf is true only for "true" in any case. Null or any other text excludes the
		// workflow.
		return Boolean.valueOf(theValue).booleanValue();
	}

	/**
	 * Factory for creating fields.
	 */
	protected AttributeFormFactory getFormFactory() {
		return AttributeFormFactory.getInstance();
	}

	private Collection<LayoutComponent> getVisibleComponents() {
		List<LayoutComponent> theComps = new ArrayList<>();

		collectVisibleChildren(getMainLayout(), theComps);

		return theComps;
	}

	private void collectVisibleChildren(LayoutContainer aLayout, List<LayoutComponent> someComponents) {
		// An invisible container hides its whole subtree, so none of its children are collected.
		if (aLayout.isVisible()) {
			for (Object theChild : aLayout.getChildList()) {
				if (theChild instanceof LayoutContainer) {
					collectVisibleChildren((LayoutContainer) theChild, someComponents);
				} else if (!(theChild instanceof ButtonComponent) && (theChild instanceof LayoutComponent)) {
					final LayoutComponent theComp = (LayoutComponent) theChild;
					if (theComp.isVisible()) {
						someComponents.add(theComp);
					}
				}
			}
		}
	}

	/**
	 * Returns the list of {@link TLStructuredTypePart meta attributes} that have to be provided by
	 * the user when starting the given workflow. That is, the local
	 * {@link MetaElementUtil#getLocalMetaAttributes(TLClass)} of the workflow's meta element named
	 * by the output parameters of the start activity or, if there are none, the mandatory and
	 * writable ones (except "name"), sorted by their sort order.
	 */
	protected static List<TLStructuredTypePart> getAttributes(EWEWorkflow aWorkflow) {
		TLClass theME = WorkflowServices.getMetaElement(aWorkflow);
		// The start activity is looked up under the fixed key "StartActivity". Without it the
		// fallback filter below applies.
		Activity theActivity = aWorkflow.getActivities().get("StartActivity");
		Collection<TLStructuredTypePart> theMAs = null;
		List<TLStructuredTypePart> theOptions = new ArrayList<>(MetaElementUtil.getLocalMetaAttributes(theME));
		if (theActivity != null) {
			Collection<ActivityParameter> theParams = CollectionUtil.dynamicCastView(ActivityParameter.class, theActivity.getOutput());
			// If the start activity names outputs that match no local attribute, the result is an
			// empty list, not null. Then there is no fallback below and the form shows no fields.
			if (!CollectionUtil.isEmptyOrNull(theParams)) {
				Collection<String> theOutput = new ArrayList<>(theParams.size());
				CollectionUtil.mapIgnoreNull(theParams.iterator(), theOutput, new Mapping<ActivityParameter, String>() {
					@Override
					public String map(ActivityParameter aParam) {
						return aParam.getParameter();
					}
				});
				theMAs = new ArrayList<>();
				for (TLStructuredTypePart theMA : theOptions) {
					if (theOutput.contains(theMA.getName())) {
						theMAs.add(theMA);
					}
				}
			}
		}
		if (theMAs == null) {
			// Fallback when there is no start activity or it has no outputs: mandatory, writable
			// attributes except "name".
			theMAs = FilterUtil.filterInline(new Filter<TLStructuredTypePart>() {
				@Override
				public boolean accept(TLStructuredTypePart anObject) {
					return !"name".equals(anObject.getName()) && anObject.isMandatory()
						&& !AttributeOperations.isReadOnly(anObject);
				}
			}, theOptions);
		}

		// Sort attributes by their sort order annotation.
		List<TLStructuredTypePart> theList = new ArrayList<>(theMAs);
		// Ascending by sort order. Collections.sort is stable, so ties keep their local attribute
		// order. Example: 2.0, 1.0, 2.0 gives the 1.0 attribute first, then both 2.0 ones as
		// listed.
		Collections.sort(theList, new Comparator<TLStructuredTypePart>() {
			@Override
			public int compare(TLStructuredTypePart aMA1, TLStructuredTypePart aMA2) {
				double theNum1 = aMA1.getAnnotation(TLSortOrder.class).getValue();
				double theNum2 = aMA2.getAnnotation(TLSortOrder.class).getValue();

				// Explicit comparison rather than a cast difference, which would truncate 0.5 to 0
				// and treat unequal orders as equal.
				return theNum1 < theNum2 ? -1 : (theNum1 > theNum2 ? 1 : 0);
			}
		});
		return theList;
	}

	/**
	 * Command handler creating the workflow instance using attribute values from the corresponding
	 * form in the {@link GenericNewWorkflowInstanceComponent}.
	 */
	public static class GenericNewWorkflowInstanceCommandHandler extends AbstractCreateCommandHandler {

		public static final String COMMAND_ID = "newGenericWorkflowInstance";

		/**
		 * Creates a {@link GenericNewWorkflowInstanceCommandHandler} from configuration.
		 * 
		 * @param aContext
		 *        The context to create in, must not be <code>null</code>.
		 * @param someOptions
		 *        The configuration, must not be <code>null</code>.
		 */
		public GenericNewWorkflowInstanceCommandHandler(InstantiationContext aContext, AbstractCreateCommandHandler.Config someOptions) {
			super(aContext, someOptions);
		}

		@Override
		protected Object createNewObject(FormContainer aContainer, Object aModel) throws Exception {
			EWEWorkflow wf = (EWEWorkflow) getFieldValue(aContainer, GenericNewWorkflowInstanceComponent.FIELD_PROCESS);

			// getAttributes yields the same list the fields were built from, so keys match field
			// names. A field that could not be built yields null.
			Map<String, Object> values = getParameters(aContainer.getContainer(GenericNewWorkflowInstanceComponent.GROUP_CONTENT), wf);
			return createWorkflowInstance(wf, values);
		}
		
		@Override
		protected void deleteFormContext(FormComponent aFormComponent) {
			if (aFormComponent instanceof GenericNewWorkflowInstanceComponent && aFormComponent.hasFormContext()) {
				FormContext theContext = aFormComponent.getFormContext();
				FormMember theField = theContext.getMember(GenericNewWorkflowInstanceComponent.FIELD_PROCESS);
				// After creation only the workflow choice is cleared and the form context is kept.
				// Any other component or field type falls back to the default handling.
				if (theField instanceof SelectField) {
					((SelectField) theField).setAsSingleSelection(null);
				} else {
					super.deleteFormContext(aFormComponent);	
				}
			} else {
				super.deleteFormContext(aFormComponent);
			}
		}

		/**
		 * Returns a newly created workflow instance for the given workflow and values.
		 * 
		 * @param aWorkflow
		 *        {@link EWEWorkflow} that must not be <code>null</code>.
		 * @param someValues
		 *        The attribute values to set when creating the workflow.
		 * @return the {@link WorkflowInstance} created.
		 * @throws TopLogicException
		 *         If the workflow instance could not be created.
		 */
		public WorkflowInstance createWorkflowInstance(EWEWorkflow aWorkflow, Map<String, Object> someValues)
				throws TopLogicException {
			try {
				String theID = aWorkflow.getId();
				String theName =aWorkflow.getWorkflow().getName();
				// The entered values are written before the start, so the start activity's routing
				// sees them.
				Map<String, Object> theInput = new HashMap<>();
				for (Map.Entry<String, Object> theEntry : someValues.entrySet()) {
					Object theValue = theEntry.getValue();
					if ((theValue != null) && !((theValue instanceof Collection) && ((Collection<?>) theValue).isEmpty())) {
						theInput.put(theEntry.getKey(), theValue);
					}
				}
				return WorkflowServices.createWorkflowInstance(theID, theName, this, Collections.singletonMap("__input_data__", theInput), true);
			} catch (EWEException ex) {
				// Only EWEException is wrapped; other exceptions from setting a value pass through
				// unchanged.
				throw new TopLogicException(GenericNewWorkflowInstanceCommandHandler.class, "instance.create", ex);
			}
		}

		/**
		 * Get the parameters to create the workflow with from the group container containing the
		 * created values. Base implementation collects the field values for all attributes of the
		 * workflow.
		 */
		protected Map<String, Object> getParameters(FormContainer aContainer, EWEWorkflow aWorkflow) {
			Map<String, Object> params = new HashMap<>();
			for (TLStructuredTypePart ma : GenericNewWorkflowInstanceComponent.getAttributes(aWorkflow)) {
				String name = ma.getName();
				Object value = getFieldValue(aContainer, name);
				params.put(name, value);
			}
			return params;
		}

		private Object getFieldValue(FormContainer aContainer, String aKey) {
			// A name with no field in the container yields null instead of failing.
			return aContainer.hasMember(aKey) ? getFieldValue(aContainer.getField(aKey)) : null;
		}

		private Object getFieldValue(FormField field) {
			// A single-select field yields its one selected element rather than a list; every
			// other field yields its plain value.
			if ((field instanceof SelectField) && !((SelectField) field).isMultiple()) {
				return ((SelectField) field).getSingleSelection();
			}
			return field.getValue();
		}

	}

}
