// Stand-in for the host platform's class com.cyrarix.element.meta.form.component.EditAttributedComponent: edits the attributes of an object.
package com.cyrarix.element.meta.form.component;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.element.meta.AttributeOperations;
import com.cyrarix.element.meta.AttributeUpdate;
import com.cyrarix.element.meta.AttributeUpdateFactory;
import com.cyrarix.element.meta.MetaElementUtil;
import com.cyrarix.element.meta.form.AttributeFormContext;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.layout.form.FormMember;
import com.cyrarix.layout.form.component.FormComponent;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;
import com.cyrarix.model.annotate.DisplayAnnotations;
import com.cyrarix.model.annotate.Visibility;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the attributes of the object {@link #getModelLegacy()} in an {@link AttributeFormContext}:
 * one field per attribute of its type that is not excluded. It registers the apply,
 * save and edit commands named in its configuration.
 */
public abstract class EditAttributedComponent extends FormComponent {

	/**
	 * Configuration of the component.
	 */
	public interface Config extends FormComponent.Config {

		/** Id of the command storing the changes. */
		String getApplyCommand();

		/** Id of the command storing the changes and leaving edit mode. */
		String getSaveCommand();

		/** Id of the command entering edit mode. */
		String getEditCommand();
	}

	/**
	 * Creates the component from its configuration.
	 */
	public EditAttributedComponent(InstantiationContext aContext, Config aConfig) {
		super(aContext, aConfig);
	}

	/**
	 * The object whose attributes are edited.
	 */
	protected Object getModelLegacy() {
		return getModel();
	}

	@Override
	public FormContext createFormContext() {
		return createFormContext(false);
	}

	/**
	 * The form over the attributes of the edited object.
	 * 
	 * @param newMode
	 *        Whether a new object is created (the stand-in only edits existing ones).
	 */
	public FormContext createFormContext(boolean newMode) {
		AttributeFormContext theContext = new AttributeFormContext(getResPrefix());
		Object theModel = getModelLegacy();
		if (theModel instanceof Wrapper) {
			List<String> theExcludes = getExcludeList();
			Wrapper theObject = (Wrapper) theModel;
			TLClass theType = getMetaElement(theObject);
			if (theType != null) {
				for (TLStructuredTypePart theMA : MetaElementUtil.getMetaAttributes(theType)) {
					if (!theExcludes.contains(theMA.getName())) {
						addConstraint(theObject, theMA, theContext);
					}
				}
			}
		}
		return theContext;
	}

	/**
	 * Adds the fields of all attributes of the given object that are not hidden.
	 */
	protected void addAttributedConstraints(Wrapper anObject, AttributeFormContext aContext) {
		TLClass theType = getMetaElement(anObject);
		if (theType != null) {
			for (TLStructuredTypePart theMA : MetaElementUtil.getMetaAttributes(theType)) {
				addConstraint(anObject, theMA, aContext);
			}
		}
	}

	private void addConstraint(Wrapper anObject, TLStructuredTypePart aMA, AttributeFormContext aContext) {
		Visibility theVisibility = getAttributeVisibility(aMA);
		if (theVisibility == Visibility.HIDDEN) {
			return;
		}
		boolean isDisabled = AttributeOperations.isReadOnly(aMA) || (theVisibility == Visibility.READ_ONLY);
		AttributeUpdate theUpdate = AttributeUpdateFactory.createAttributeUpdateForEdit(aMA, anObject, isDisabled);
		if (theUpdate != null) {
			theUpdate = modifyUpdateForAdd(aMA.getName(), aMA, anObject, theUpdate);
		}
		if (theUpdate != null) {
			FormMember theMember = aContext.addFormConstraintForUpdate(theUpdate);
			if (theMember != null) {
				theMember.setVisible(!DisplayAnnotations.isHidden(aMA));
				postProcessFormMember(aMA.getName(), theMember, aMA, anObject, theUpdate, aContext);
			}
		}
	}

	/**
	 * Adapts the update of an attribute before its field is made; <code>null</code> drops it.
	 */
	protected AttributeUpdate modifyUpdateForAdd(String aName, TLStructuredTypePart aMA, Wrapper anObject, AttributeUpdate anUpdate) {
		return anUpdate;
	}

	/**
	 * Adapts the field of an attribute after it was added.
	 */
	protected void postProcessFormMember(String aName, FormMember aMember, TLStructuredTypePart aMA, Wrapper anObject,
			AttributeUpdate anUpdate, AttributeFormContext aContext) {
		// Hook for subclasses.
	}

	/**
	 * Names of the attributes of the edited object that get no field.
	 */
	public List<String> getExcludeList() {
		return new ArrayList<>();
	}

	/**
	 * The type of the given object.
	 */
	protected TLClass getMetaElement(Wrapper anObject) {
		return anObject.tType();
	}

	/**
	 * Whether the attribute is read-only or editable in this component.
	 */
	protected Visibility getAttributeVisibility(TLStructuredTypePart aMA) {
		return AttributeOperations.isReadOnly(aMA) ? Visibility.READ_ONLY : Visibility.EDITABLE;
	}

	/**
	 * Id of the command storing the changes.
	 */
	public String getApplyCommandHandlerName() {
		return ((Config) getConfig()).getApplyCommand();
	}

	@Override
	protected void registerCommands() {
		super.registerCommands();
		Config theConfig = (Config) getConfig();
		registerCommandHandler(theConfig.getApplyCommand());
		registerCommandHandler(theConfig.getSaveCommand());
		registerCommandHandler(theConfig.getEditCommand());
	}
}
