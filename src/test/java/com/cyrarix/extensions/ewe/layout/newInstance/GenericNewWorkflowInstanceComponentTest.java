/*
 * Checks the dialog for starting a new workflow instance against a persistency manager with the
 * running test workflow deployed. The anonymous subclass supplies the active workflows from the
 * cache's context, filtered through isRelevantWorkflow. The test checks three things. The process
 * choice offers and preselects the single workflow "order". The content group then holds that
 * workflow's fields "amount" and "manager". A value entered there comes back from the create
 * command's getParameters. Clearing the choice empties the group and makes the whole form fail its
 * check.
 */
package com.cyrarix.extensions.ewe.layout.newInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.driver.WorkflowContext;
import com.cyrarix.extensions.ewe.layout.newInstance.GenericNewWorkflowInstanceComponent.GenericNewWorkflowInstanceCommandHandler;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.layout.form.FormContainer;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.layout.form.model.SelectField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Tests the new-instance dialog for the running version of <code>test.tlw</code>.
 */
public class GenericNewWorkflowInstanceComponentTest {

	@Test
	public void offersRunningWorkflowWithStartOutputsAndReadsEnteredValues() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWETestSupport.deployRunning(thePM);
		WorkflowContext theContext = new WorkflowCache(thePM).getWorkflowContext();
		GenericNewWorkflowInstanceComponent theDialog = new GenericNewWorkflowInstanceComponent(null,
				TypedConfiguration.newConfig(GenericNewWorkflowInstanceComponent.Config.class, Map.of())) {
			@Override
			protected List<EWEWorkflow> getActiveWorkflows() {
				// The running driver's active workflows, here those of the cache's context.
				return theContext.getActiveWorkflows().values().stream().filter(this::isRelevantWorkflow).collect(Collectors.toList());
			}
		};
		EWEWorkflow theWorkflow = theContext.getActiveWorkflow("order");
		FormContext theForm = theDialog.getFormContext();
		SelectField theChoice = (SelectField) theForm.getField(GenericNewWorkflowInstanceComponent.FIELD_PROCESS);
		// Only one workflow is active, so the offered options and the initial selection are the
		// same singleton list.
		assertEquals(Collections.singletonList(theWorkflow), theChoice.getOptions());
		assertEquals(Collections.singletonList(theWorkflow), theChoice.getSelection());
		FormContainer theContent = theForm.getContainer(GenericNewWorkflowInstanceComponent.GROUP_CONTENT);
		assertEquals(Arrays.asList("amount", "manager"), theContent.getFieldNames());

		theContent.getField("amount").setValue("1500");
		GenericNewWorkflowInstanceCommandHandler theCreate = (GenericNewWorkflowInstanceCommandHandler) theDialog
			.getCommand(GenericNewWorkflowInstanceCommandHandler.COMMAND_ID);
		// One parameter is expected per content field. Sorting the keys gives "amount" before
		// "manager", which equals the field order asserted above.
		Map<String, Object> theParameters = theCreate.getParameters(theContent, theWorkflow);
		assertEquals("1500", theParameters.get("amount"));
		assertEquals(theContent.getFieldNames(), theParameters.keySet().stream().sorted().collect(Collectors.toList()));

		// Without a selected process there are no start outputs to show, and checkAll reports the
		// form as not valid.
		theChoice.setAsSingleSelection(null);
		assertTrue(theContent.getFieldNames().isEmpty());
		assertFalse(theForm.checkAll());
	}
}
