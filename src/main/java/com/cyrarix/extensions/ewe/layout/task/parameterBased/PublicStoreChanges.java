package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.mig.html.layout.LayoutComponent;

/**
 * Publicly accessible variant of storing the changes of a form into a model.
 */
public interface PublicStoreChanges {

	/**
	 * The commands delegates the changes of the field values to the given model.
	 * The result signalizes, if the changes should be stored (and if an eventually
	 * a transition to the target state should be executed) or if the somthing was
	 * wrong and the changes are not to store.  
	 * 
	 * @param aContext
	 * @param aModel
	 * @return true iff the changes should be stored
	 * @throws Exception
	 */
	boolean storeChanges(FormContext aContext, Object aModel, LayoutComponent 
			aComponent) throws Exception;
}
