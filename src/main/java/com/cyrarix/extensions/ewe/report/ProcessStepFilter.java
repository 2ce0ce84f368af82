/*
 * Builds a one-field form listing every version of every workflow that the workflow context
 * reports, shows each option as its name plus version, and preselects the first. On refresh the
 * form is validated and the chosen workflow is fired as a model event, so nothing is sent while
 * the selection is invalid.
 */
package com.cyrarix.extensions.ewe.report;

import com.cyrarix.base.chart.flex.control.FilterRefreshable;
import com.cyrarix.base.chart.flex.exception.FilterRefreshException;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.driver.WorkflowContext;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.layout.LabelProvider;
import com.cyrarix.layout.form.component.FormComponent;
import com.cyrarix.layout.form.constraints.SelectionSizeConstraint;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.layout.form.model.FormFactory;
import com.cyrarix.layout.form.model.SelectField;
import com.cyrarix.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessStepFilter extends FormComponent implements FilterRefreshable {
    
    public static final String WORKFLOW_FIELD = "workflowField";

    /**
     * Create a {@link ProcessStepFilter} from configuration.
     * 
     * @param context
     *        The context to resolve referenced services from.
     * @param config
     *        The configuration options.
     */
    public ProcessStepFilter(InstantiationContext context, FormComponent.Config config) throws ConfigurationException {
        super(context, config);
    }

    public FormContext createFormContext() {
        FormContext theContext = new FormContext("ProcessStepFilterFormContext", this.getResPrefix());
        List theWorkflows = this.getWorkflows();
        // The selection size constraint of 1 to 1 requires exactly one workflow to be chosen,
        // which lets refresh read a single selection.
        SelectField theWorkflowField = FormFactory.newSelectField(WORKFLOW_FIELD, theWorkflows, false, true, false, new SelectionSizeConstraint(1,1));
        final Resources theRes = Resources.getInstance();
        theWorkflowField.setOptionLabelProvider(new LabelProvider() {

            @Override
            public String getLabel(Object anObject) {
                // The cast holds because getWorkflows fills the option list only with workflows
                // fetched from the workflow context; for a workflow named Order in version 2 the
                // label reads "Order (<version text> 2)".
                EWEWorkflow theWF = (EWEWorkflow) anObject;
                String theName = ResourceHelper.getNameFor(theWF,null);
                String theVersion = theRes.getString(ProcessStepFilter.this.resPrefix.key("version"));
                return theName + " (" + theVersion + " " + theWF.getVersion() + ")";
            }
        
        });
        this.preselectWorkflow(theWorkflows, theWorkflowField);
        theContext.addMember(theWorkflowField);
        return theContext;
    }

    /**
     * With a null or empty list nothing is preselected, so validation in refresh depends on the
     * user picking a workflow.
     */
    private void preselectWorkflow(List aWorkflows, SelectField aWorkflowField){
        if(aWorkflows != null && aWorkflows.size() > 0){
            // The first entry is whatever the version maps yield first when iterated, so which
            // workflow starts selected follows that map order.
            aWorkflowField.setAsSingleSelection(aWorkflows.get(0));
        }
    }

    /**
     * Get a list of the workflows.
     */
    private List getWorkflows() {
        WorkflowContext theWorkflowContext = EWEDriver.getWorkflowContext();
        Map             theWorkflows       = theWorkflowContext.getWorkflowVersions();
        // Both an absent key set and an empty one give an empty list, which leaves the select
        // field with no options.
        if (theWorkflows.keySet() == null) {
            return Collections.EMPTY_LIST;
        }
        Iterator theIterator = theWorkflows.keySet().iterator();
        if (!theIterator.hasNext()) {
            return Collections.EMPTY_LIST;
        }
        ArrayList theResult = new ArrayList();
        while (theIterator.hasNext()) {
            String theWorkflowId = (String) theIterator.next();
            // The outer map goes from workflow id to a map keyed by version id; each id and
            // version pair adds one workflow, looked up again through the workflow context.
            Map    theVersions   = (Map) theWorkflows.get(theWorkflowId);
            Iterator theVersionIter = theVersions.keySet().iterator();
            while (theVersionIter.hasNext()) {
                String theVersionId = (String) theVersionIter.next();
                theResult.add(EWEDriver.getWorkflowContext().getWorkflow(theWorkflowId,theVersionId));
            }
        }
        return theResult;
    }

    
    public void refresh()  throws FilterRefreshException {
        FormContext theCtx = this.getFormContext();
        SelectField theSelected = (SelectField) theCtx.getField(WORKFLOW_FIELD);
        // When validation fails, refresh returns without an event, so receivers keep the model
        // they last got.
        if (!theCtx.checkAll()) {
            return;
        }
        this.fireModelEvent(theSelected.getSingleSelection(), 0);
    }

    protected boolean supportsInternalModel(Object anObject) {

        // Always answers false, so this filter accepts no incoming model and only sends one.
        return false;
    }


	@Override
	protected void registerCommands() {
		super.registerCommands();
		// Adds the "refreshFilters" command after the inherited registrations, keeping the
		// commands of the parent component.
		this.registerCommandHandler("refreshFilters");
	}



}
