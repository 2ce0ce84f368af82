/*
 * Checks ParameterBasedTaskView against entries built by TaskFixture for the activity "Review";
 * every test is followed by a rollback of the knowledge base. The first test looks at the command
 * set. The second test registers a type for WorkflowInstance and checks which parameters become
 * form members. The third test passes a process whose activity is not running and expects the form
 * to be read-only.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.element.meta.MetaElementFactory;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.layout.form.model.FormContext;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.CommandHandlerProxy;

import org.junit.After;
import org.junit.Test;

public class ParameterBasedTaskViewTest {

	@After
	public void rollback() {
		PersistencyLayer.getKnowledgeBase().rollback();
	}

	@Test
	public void registersCommandsThroughProxyWithActivityCommitLabel() throws Exception {
		ParameterBasedTaskView theView = TaskFixture.view(TaskFixture.entry(WorkflowProcess.STATE_RUNNING, 0, null));
		CommandHandler theApply = theView.getCommand("commitEWEActivity");
		assertTrue(theApply instanceof CommandHandlerProxy);
		// The label is the legacy key stored as "commitI18NKey" for "Review" in TaskFixture.
		assertEquals(ResKey.legacy(TaskFixture.COMMIT_KEY), theApply.getResourceKey(theView));
		// Comes from the "needsConfirm" value "true" stored with the activity configuration.
		assertTrue(theApply.needsConfirm());
		// The store command has no configured key in the fixture and shows its own command id as
		// its key.
		assertEquals(ResKey.legacy("storeEWEActivity"), theView.getCommand("storeEWEActivity").getResourceKey(theView));
		assertTrue(theView.getCommand("lockEWEActivity") instanceof CommandHandlerProxy);
		assertTrue(theView.getCommand("eweSimpleActivityCommit") instanceof CommandHandlerProxy);
	}

	@Test
	public void formEditsOutputAndSkipsDottedParameterThroughUnsetReference() throws Exception {
		// The type lists "project" as a reference and "approved" as a property. The fixture never
		// sets "project", so the input "project.leader.name" cannot be followed.
		TLClass theType = new TLClass(WorkflowInstance.OBJECT_NAME, null);
		theType.addPart(new TLStructuredTypePart("project", "reference", false));
		theType.addPart(new TLStructuredTypePart("approved", "property", false));
		MetaElementFactory.getInstance().addGlobalMetaElement("test", theType);
		FormContext theForm = TaskFixture.view(TaskFixture.entry(WorkflowProcess.STATE_RUNNING, 0, null)).getFormContext();
		assertFalse(theForm.getField("approved").isImmutable());
		// The dotted input through the unset reference adds no member to the form.
		assertFalse(theForm.hasMember("project"));
	}

	@Test
	public void formOfInstanceWithoutRunningActivityIsReadOnly() throws Exception {
		// The module is started inside this test only, since the other tests of this class do not
		// start it.
		EWEConfiguration.Module.INSTANCE.startUp();
		TLClass theType = new TLClass(WorkflowInstance.OBJECT_NAME, null);
		theType.addPart(new TLStructuredTypePart("approved", "property", false));
		MetaElementFactory.getInstance().addGlobalMetaElement("test", theType);
		WorkflowProcess theProcess = TaskFixture.entry(WorkflowProcess.STATE_RUNNING, 2, null).getWorkflowProcess();
		// The view reaches theProcess through this override of getWorkflowProcess.
		FormContext theForm = TaskFixture.view(new WorkflowInstance(theProcess.getWorkflowInstance().tHandle()) {
			@Override
			public WorkflowProcess getWorkflowProcess() {
				// The running driver's process of the instance; its only activity is completed.
				return theProcess;
			}
		}).getFormContext();
		assertTrue(theForm.getField("approved").isImmutable());
	}
}
