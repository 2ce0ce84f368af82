// Stand-in for the host platform's class com.cyrarix.layout.form.component.AbstractApplyCommandHandler: stores a form and commits.
package com.cyrarix.layout.form.component;

import com.cyrarix.base.services.simpleajax.AJAXCommandHandler;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.boundsec.HandlerResult;
import com.cyrarix.tool.boundsec.simple.SimpleBoundCommandGroup;

import java.util.Map;

/**
 * Checks the form of a {@link FormComponent}, stores it into the model with
 * {@link #storeChanges(FormContext, LayoutComponent, Object)} and commits the knowledge base; a
 * save command then returns to view mode.
 */
public abstract class AbstractApplyCommandHandler extends AJAXCommandHandler {

	/**
	 * Configuration of an apply command.
	 */
	public interface Config extends AJAXCommandHandler.Config {
		// No own properties.
	}

	/**
	 * Creates the handler from its configuration.
	 */
	public AbstractApplyCommandHandler(InstantiationContext aContext, Config aConfig) {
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
			if (storeChanges(theForm, aComponent, aModel) && theKB.commit()) {
				if (isSaveCommmand()) {
					theComponent.setComponentMode(FormComponent.VIEW_MODE);
				}
				aComponent.fireModelModifiedEvent(aModel, aComponent);
				return theResult;
			}
			theResult.addErrorText("Changes not stored.");
		} catch (Exception ex) {
			Logger.error("Storing the changes failed.", ex, this);
			theResult.addErrorText("Changes not stored: " + ex.getMessage());
		}
		theKB.rollback();
		return theResult;
	}

	/**
	 * Whether the component returns to view mode after storing.
	 */
	protected boolean isSaveCommmand() {
		return false;
	}

	/**
	 * Stores the form into the model; by default through {@link #storeChanges(FormContext, Object)}.
	 * 
	 * @return Whether the changes are to be committed.
	 */
	protected boolean storeChanges(FormContext aContext, LayoutComponent aComponent, Object aModel) throws Exception {
		return storeChanges(aContext, aModel);
	}

	/**
	 * Stores the form into the model.
	 * 
	 * @return Whether the changes are to be committed.
	 */
	protected abstract boolean storeChanges(FormContext aContext, Object aModel) throws Exception;
}
