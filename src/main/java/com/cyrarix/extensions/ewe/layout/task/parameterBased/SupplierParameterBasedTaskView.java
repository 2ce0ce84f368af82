/*
 * Builds a task view form for choosing one supplier of a workflow instance and feeds the form's
 * values to a chart. createFormContext reads the instance's supplier list and current choice. It
 * adds one selection field for the choice and one group per supplier, each with the supplier's
 * name and two numeric selections. refresh turns those groups into a category dataset and fires it
 * as a model event, and it runs again whenever the component mode changes once a form exists. The
 * two command handlers write the chosen supplier back to the instance, and the save variant also
 * commits the worklist entry's activity.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.base.chart.dataset.ExtendedCategoryDataset;
import com.cyrarix.base.chart.flex.control.FilterRefreshable;
import com.cyrarix.base.chart.flex.exception.FilterRefreshException;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.annotation.defaults.StringDefault;
import com.cyrarix.element.meta.form.component.AbstractApplyAttributedCommandHandler;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.layout.form.component.AbstractApplyCommandHandler;
import com.cyrarix.layout.form.constraints.SelectionSizeConstraint;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.layout.form.model.FormFactory;
import com.cyrarix.layout.form.model.FormGroup;
import com.cyrarix.layout.form.model.SelectField;
import com.cyrarix.layout.form.model.StringField;
import com.cyrarix.layout.provider.WrapperLabelProvider;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.util.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jfree.data.category.CategoryDataset;

/**
 * Acts as a FilterRefreshable, so a refresh request rebuilds the chart data from the current form
 * state.
 */
public class SupplierParameterBasedTaskView extends ParameterBasedTaskView 
								    		implements  FilterRefreshable{
	/**
	 * The interface for the configuration of the {@link SupplierParameterBasedTaskView}.
	 * 
	 */
	public static interface Config extends ParameterBasedTaskView.Config {
		
		/**
		 * The default command names equal ApplySupplierCommandHandler.COMMAND_ID and
		 * SaveSupplierCommandHandler.COMMAND_ID, which ties the apply and save buttons to those
		 * handlers.
		 */
		@Override
		@StringDefault("applySupplier")
		public String getApplyCommand ();

		@Override
		@StringDefault("saveSupplier")
		public String getSaveCommand  ();
	}

    /**
     * Constant for the name of the attribute for the selected supplier of a process.
     *
     * @value supplier
     */
    public static final String SUPPLIER_ATTR   = "supplier";
    /**
     * Name of the instance attribute holding the collection of candidate suppliers; SUPPLIER_ATTR
     * holds the single one chosen from it.
     */
    public static final String SUPPLIERS_ATTR   = "suppliers";

    /**
     * Constant for the group name of the supplier account. 
     * It is the prefix for the names of the supplier groups.
     *
     * @value supplierGroup
     */
	public static final String SUPPLIER_GROUP = "supplierGroup";
    
    /**
     * Constant for the field name for the supplier account. 
     *
     * @value supplierField
     */
	public static final String SUPPLIER_FIELD = "supplierField";
	
	/**
	 * The supplier start at the Index 0
	 */
	public static final int SUPPLIER_START_INDEX = 0;

	/**
	 * The selected supplier field to switch the supplier
	 */
	public static final String SELECTED_SUPPLIER_FIELD = "selectedSupplierField";
	
	/**
	 * The names of the dummy values
	 */
	public static final String DUMMY1_FIELD = "dummy1";
	/**
	 * Both dummy fields get the same option list from getDummyList and are read back as numbers in
	 * getDummyValue.
	 */
	public static final String DUMMY2_FIELD = "dummy2";
	
	
	/**
	 * Default cons. calling super.
	 *
	 * @param  config  the configuration for this instance.
	 */
	public SupplierParameterBasedTaskView(InstantiationContext context, Config config) throws ConfigurationException {
	    super(context, config);
    }

    @Override
    protected void registerCommands(){
        super.registerCommands();
        // Runs after the superclass has registered its commands, so the removal is not undone by
        // that registration.
        unregisterCommand("refreshFilters");
    }

    /**
     * On any exception the error is logged and the context is returned as built so far. For
     * example, a null supplier collection makes the ArrayList copy throw before any member is
     * added, leaving an empty context.
     */
    public FormContext createFormContext(){

		FormContext theContext = new FormContext("SupplierParameterFormContext", getResPrefix());

        try{
			WorkflowInstance theWFI       = getWorkflowInstance();
            Collection       theSuppliers = (Collection) theWFI.getValue(SUPPLIERS_ATTR);
            SelectField theSelectedField = FormFactory.newSelectField
            						(SELECTED_SUPPLIER_FIELD, new ArrayList(theSuppliers), false, true, false, new SelectionSizeConstraint(1, 1));
            // With no supplier set yet, the field keeps no initial selection.
            Wrapper     theSelectedSupplier = (Wrapper) theWFI.getValue(SUPPLIER_ATTR);
            if(theSelectedSupplier != null){
            	theSelectedField.setAsSingleSelection(theSelectedSupplier);
            }
            theSelectedField.setOptionLabelProvider(WrapperLabelProvider.INSTANCE);
            theContext.addMember(theSelectedField); 

            // Group names take a running index starting at SUPPLIER_START_INDEX, so three
            // suppliers yield supplierGroup0, supplierGroup1 and supplierGroup2 in iteration
            // order. Each group reuses the same field names, which stay distinct only through
            // their group.
            int i = SUPPLIER_START_INDEX;
            Iterator     theIt       = theSuppliers.iterator();
            while (theIt.hasNext()) {
				Wrapper    theSupplier = (Wrapper) theIt.next();
				FormGroup  theGroup    = new FormGroup(SUPPLIER_GROUP + (i++), getResPrefix());
				StringField  theField = FormFactory.newStringField(SUPPLIER_FIELD,
																   false, 
																   true, null);
				theField.setAsString(theSupplier.getName());
            	theGroup.addMember(theField);
            	addDummyList(theGroup, DUMMY1_FIELD);
            	addDummyList(theGroup, DUMMY2_FIELD);
                theContext.addMember(theGroup);
			}
        }catch(Exception e){
			Logger.error("Could not find the '' ", e, this);
        }
        
		return theContext;
    }

	/**
	 * Adds a single-choice selection over a fresh list of the values 5 to 1 to the group under the
	 * given name.
	 */
	private void addDummyList(FormGroup aGroup, String aName){
		List 		 theList 	  = getDummyList();
		SelectField  theSelectField = FormFactory.newSelectField(aName, theList, false, true, false, 
														   new SelectionSizeConstraint(1, 1));
		// The last option is preselected, which is 1 for the list built by getDummyList.
		theSelectField.setAsSingleSelection(theList.get(theList.size() - 1));
		aGroup.addMember(theSelectField);
	}

	@Override
    public boolean isSimpleActivity (){
        return false;
    }

	private List getDummyList(){
		List theList = new ArrayList();
		theList.add(Integer.valueOf(5));
		theList.add(Integer.valueOf(4));
		theList.add(Integer.valueOf(3));
		theList.add(Integer.valueOf(2));
		theList.add(Integer.valueOf(1));
		return theList;
	}

    /**
     * Applies the selection of the SELECTED_SUPPLIER_FIELD to the model, which must be a
     * WorkflowInstance.
     */
    public static class ApplySupplierCommandHandler extends AbstractApplyAttributedCommandHandler{

		/**
		 * The command id of the command handler.
		 */
        public static final String COMMAND_ID = "applySupplier";

		/**
		 * Creates a {@link ApplySupplierCommandHandler}.
		 * 
		 * @param context
		 * @param aConfig Must be not <code>null</code>.
		 */
		public ApplySupplierCommandHandler(InstantiationContext context, AbstractApplyCommandHandler.Config aConfig) {
			super(context, aConfig);
		}
        
        protected boolean isSaveCommmand () {
            return true;
        }    

        /**
         * Copies the single selected supplier into SUPPLIER_ATTR, possibly null when nothing is
         * selected, and always returns true so the change is kept.
         */
        protected boolean storeChanges(FormContext aContext, Object aModel) throws Exception {
			SelectField theSelectedSupplierField = (SelectField) aContext.getField(SELECTED_SUPPLIER_FIELD);
	    	Object      theSelectedSupplier      = theSelectedSupplierField.getSingleSelection();
	        WorkflowInstance theWFI             = (WorkflowInstance)aModel;
            theWFI.setValue(SUPPLIER_ATTR, theSelectedSupplier);
	    	return true;
	    }    

    }
    
    /**
     * Inherits the apply behaviour and also commits the activity of the view's worklist entry.
     */
    public static class SaveSupplierCommandHandler extends ApplySupplierCommandHandler{

		/**
		 * The command id of the command handler.
		 */
        public static final String COMMAND_ID = "saveSupplier";

		/**
		 * Creates a {@link SaveSupplierCommandHandler}.
		 * 
		 * @param context
		 * @param aConfig Must be not <code>null</code>.
		 */
		public SaveSupplierCommandHandler(InstantiationContext context, AbstractApplyCommandHandler.Config aConfig) {
			super(context, aConfig);
		}
        
        @Override
        protected boolean isSaveCommmand () {
            return true;
        }    

	    /**
	     * Returns true without writing anything through this two-argument form; the supplier is
	     * written by the three-argument override below.
	     */
	    @Override
        protected boolean storeChanges(FormContext aContext, Object aModel) throws Exception {
			return true;
	    }    

		/**
		 * The super call runs ApplySupplierCommandHandler's two-argument storeChanges, so the
		 * supplier is written before the commit. The component must be a ParameterBasedTaskView to
		 * provide the worklist entry.
		 */
		@Override
        protected boolean storeChanges(FormContext aContext, LayoutComponent aComponent, Object aModel) throws Exception {
			boolean 			theResult = super.storeChanges(aContext, aModel);
			ParameterBasedTaskView thePBTV   = (ParameterBasedTaskView) aComponent;
			WorklistEntry       theWLE    = thePBTV.getWorklistEntry();
			// The commit follows the value write, so the activity is committed with the new
			// supplier set. The event fired next tells listeners that the worklist entry changed.
			EWEDriver.getInstance().commitWorklistEntry(theWLE.getWorkflowProcessActivity());
			aComponent.fireModelModifiedEvent(theWLE, aComponent);
	    	return theResult;
	    }    

    }
    
    /**
     * Builds the dataset from the current form context and hands it to listeners as a model event.
     */
    public void refresh() throws FilterRefreshException {
    	FormContext      theCtx     = getFormContext();
    	fireModelEvent(getCategoryDatasetFor(theCtx), 0);
    }

	/**
	 * Each supplier group adds two values, one under each resource label for the dummy fields,
	 * keyed by the supplier name. For example, a supplier whose two selections are still at 1
	 * contributes 1.0 and 1.0.
	 */
	private CategoryDataset getCategoryDatasetFor(FormContext aCtx) {
		ExtendedCategoryDataset theDataset = new ExtendedCategoryDataset();
    	Resources               theRes     = Resources.getInstance();
		String                  theDummy1Label = theRes.getString(getResPrefix().key(DUMMY1_FIELD));
		String                  theDummy2Label = theRes.getString(getResPrefix().key(DUMMY2_FIELD));
		
		// Only groups are visited, so the top-level selection field takes no part. Every group is
		// expected to have the shape built by createFormContext.
		Iterator 					  theIter  = aCtx.getGroups();
		while (theIter.hasNext()) {
			FormGroup theGroup        = (FormGroup) theIter.next();
			String    theSupplierName = (String)    theGroup.getField(SUPPLIER_FIELD).getValue();
			double    theDummyValue1   = getDummyValue(theGroup,      DUMMY1_FIELD);
			double    theDummyValue2   = getDummyValue(theGroup,      DUMMY2_FIELD);
			theDataset.addValue(theDummyValue1,   theDummy1Label,   theSupplierName);
			theDataset.addValue(theDummyValue2,   theDummy2Label,   theSupplierName);
		}
		return theDataset;
	}

	/**
	 * Reads the single selected option, which must be an Integer, and widens it to a double for
	 * the dataset.
	 */
	private double getDummyValue(FormGroup aGroup, String aFieldName){
		SelectField theSelectField = (SelectField) aGroup.getField(aFieldName);
		return ((Integer) theSelectField.getSingleSelection()).doubleValue();
	}
	
    /**
     * The chart is refreshed only once a form context exists, so a mode change before the form is
     * built only changes the mode.
     */
    @Override
	public boolean setComponentMode(int aMode) throws IllegalArgumentException {
    	boolean theResult = super.setComponentMode(aMode);
    	if(getFormContext() != null){
    		refresh();
    	}
		return theResult;
	}

}
