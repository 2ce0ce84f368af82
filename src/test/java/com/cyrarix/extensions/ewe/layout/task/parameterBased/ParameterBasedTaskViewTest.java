package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.knowledge.service.PersistencyLayer;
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
		assertEquals(ResKey.legacy(TaskFixture.COMMIT_KEY), theApply.getResourceKey(theView));
		assertTrue(theApply.needsConfirm());
		assertEquals(ResKey.legacy("storeEWEActivity"), theView.getCommand("storeEWEActivity").getResourceKey(theView));
		assertTrue(theView.getCommand("lockEWEActivity") instanceof CommandHandlerProxy);
		assertTrue(theView.getCommand("eweSimpleActivityCommit") instanceof CommandHandlerProxy);
	}
}
