// Stand-in for the host platform's class com.cyrarix.layout.form.component.AbstractCreateCommandHandler: creates an object from a form.
package com.cyrarix.layout.form.component;

import com.cyrarix.base.services.simpleajax.AJAXCommandHandler;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.form.FormContainer;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.boundsec.simple.SimpleBoundCommandGroup;

import java.util.Map;

/**
 * Checks the form of a {@link FormComponent}, creates a new object from it with
 * {@link #createNewObject(FormContainer, Object)}, commits the knowledge base, tells the layout of
 * the new object and drops the form with {@link #deleteFormContext(FormComponent)}.
 */
public abstract class AbstractCreateCommandHandler extends AJAXCommandHandler {

	/**
	 * Configuration of a create command.
	 */
	public interface Config extends AJAXCommandHandler.Config {
		// No own properties.
	}

	/**
	 * Creates the handler from its configuration.
	 */
	public AbstractCreateCommandHandler(InstantiationContext aContext, Config aConfig) {
		super(aContext, copyAndInitIfGroupNull(aConfig, SimpleBoundCommandGroup.WRITE));
	}

	@Override
	public HandlerResult handleCommand(DisplayContext aContext, LayoutComponent aComponent, Object aModel, Map<String, Object> someArguments) {
		HandlerResult theResult = new HandlerResult();
		FormComponent theComponent = (FormComponent) aComponent;
		FormContext theForm = theComponent.getFormContext();
		if (!theForm.checkAll()) {
			theResult.addErrorText("Invalid input.");
			return theResult;
		}
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		try {
			Object theNew = createNewObject(theForm, aModel);
			if (theKB.commit()) {
				aComponent.fireModelModifiedEvent(theNew, aComponent);
				deleteFormContext(theComponent);
				return theResult;
			}
			theResult.addErrorText("Object not created.");
		} catch (Exception ex) {
			Logger.error("Creating the object failed.", ex, this);
			theResult.addErrorText("Object not created: " + ex.getMessage());
		}
		theKB.rollback();
		return theResult;
	}

	/**
	 * Creates the new object from the form.
	 */
	protected abstract Object createNewObject(FormContainer aContainer, Object aModel) throws Exception;

	/**
	 * Drops the form after the object was created, so an empty one is shown.
	 */
	protected void deleteFormContext(FormComponent aComponent) {
		aComponent.removeFormContext();
	}
}
