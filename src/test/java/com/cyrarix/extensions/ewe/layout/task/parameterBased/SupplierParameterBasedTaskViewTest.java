/*
 * Creates a workflow instance listing two suppliers, shows it in SupplierParameterBasedTaskView
 * and selects the second one in the supplier field. It then runs the view's configured apply
 * command with the view's target model and no arguments. The command must succeed and leave that
 * supplier in the instance's supplier attribute. The knowledge base is rolled back after the test.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.WrapperFactory;
import com.cyrarix.layout.form.model.SelectField;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.CommandHandlerFactory;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class SupplierParameterBasedTaskViewTest {

	@After
	public void rollback() {
		PersistencyLayer.getKnowledgeBase().rollback();
	}

	@Test
	public void applySupplierWritesTheChosenSupplier() throws Exception {
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// The wrapper class is registered before getWrapper is called, so the cast to
		// WorkflowInstance holds.
		WrapperFactory.registerWrapperClass(WorkflowInstance.OBJECT_NAME, WorkflowInstance.class);
		WorkflowInstance theWFI = (WorkflowInstance) WrapperFactory.getWrapper(theKB.createKnowledgeObject(WorkflowInstance.OBJECT_NAME));
		Wrapper theAcme = WrapperFactory.getWrapper(theKB.createKnowledgeObject("Supplier"));
		Wrapper theBolt = WrapperFactory.getWrapper(theKB.createKnowledgeObject("Supplier"));
		theAcme.setValue("name", "Acme");
		theBolt.setValue("name", "Bolt");
		// This list holds the suppliers that can be picked in the form.
		theWFI.setValue(SupplierParameterBasedTaskView.SUPPLIERS_ATTR, Arrays.asList(theAcme, theBolt));
		SupplierParameterBasedTaskView theView = new SupplierParameterBasedTaskView(null,
			TypedConfiguration.newConfig(SupplierParameterBasedTaskView.Config.class, Map.of()));
		theView.setModel(theWFI);
		((SelectField) theView.getFormContext().getField(SupplierParameterBasedTaskView.SELECTED_SUPPLIER_FIELD)).setAsSingleSelection(theBolt);

		// The handler is fetched from the factory by the id in the view's configuration, not
		// through the view's own command lookup.
		CommandHandler theApply = CommandHandlerFactory.getInstance().getHandler(((SupplierParameterBasedTaskView.Config) theView.getConfig()).getApplyCommand());
		assertTrue(theApply.handleCommand(null, theView, theApply.getTargetModel(theView), Map.of()).isSuccess());
		// assertSame requires the very wrapper selected in the field to be stored in the
		// attribute.
		assertSame(theBolt, theWFI.getValue(SupplierParameterBasedTaskView.SUPPLIER_ATTR));
	}
}
