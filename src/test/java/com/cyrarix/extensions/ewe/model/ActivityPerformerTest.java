/*
 * Deploys version 1 of the order workflow into a test persistency manager, stores a process and
 * runs the performer of its Review activity twice. The first run uses the deployed performer
 * mappings. The second runs after the workflow instance maps the empty performer to a class name
 * that cannot be loaded.
 */
package com.cyrarix.extensions.ewe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.performer.PerformerContext;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.knowledge.service.PersistencyLayer;

import org.junit.Test;

/**
 * Tests running the performer of an activity as the performer mappings name it.
 */
public class ActivityPerformerTest {

	@Test
	public void testPerformByMapping() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWETestSupport.deploy(thePM, EWETestSupport.parse("1", 2));
		WorkflowProcess theProcess = EWETestSupport.storeProcess(thePM, new WorkflowCache(thePM));
		WorklistEntry theEntry = new WorklistEntry(theProcess.getActivity("Review"));
		ActivityPerformer thePerformer = theEntry.getWorkflowProcessActivity().getModel().getPerformer();
		PerformerContext theContext = new PerformerContext();
		// With the deployed mappings, perform returns 1. The second call's 0, together with the
		// stored exception, marks the failed run.
		assertEquals(1, thePerformer.perform(theEntry, theContext, false, null));
		// The same performer object gives a different outcome after this remapping without
		// redeploying, so the mapping is read when perform runs, not when the performer is
		// obtained.
		Workflow.getInstance("order", "1").setPerformerMapping(EWEDriver.EMPTY_PERFORMER, "unknown.Performer");
		assertEquals(0, thePerformer.perform(theEntry, theContext, false, null));
		// The failure is not thrown: perform returns 0 and leaves the ClassNotFoundException in
		// the context under the key __exception__.
		assertTrue(theContext.get("__exception__") instanceof ClassNotFoundException);
		// Discards the knowledge base changes this test left uncommitted.
		PersistencyLayer.getKnowledgeBase().rollback();
	}
}
