/*
 * Checks that a timeout task created for the Review activity of a stored process matches only the
 * run it was made for. A task made with number 0 in absolute mode matches the stored Review but no
 * longer matches once the process is advanced. A task made with number 1 does not match the
 * original Review.
 */
package com.cyrarix.extensions.ewe.wrap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.util.Date;

import org.junit.Test;

/**
 * Tests that an {@link EWETimeoutTask} acts only for the run it was made for.
 */
public class EWETimeoutTaskTest {

	@Test
	public void testSupersededRun() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWETestSupport.deploy(thePM, EWETestSupport.parse("1", 2));
		WorkflowCache theCache = new WorkflowCache(thePM);
		WorkflowProcess theProcess = EWETestSupport.storeProcess(thePM, theCache);
		WorkflowInstance theInstance = WorkflowInstance.getWorkflowInstance(theProcess.getInstanceId());
		// Creates a task for Review with number 0 in absolute mode, due now.
		EWETimeoutTask theTask = (EWETimeoutTask) EWETimeoutTask.create(theInstance, "Review", 0, EWETimeoutTask.MODE_ABSOLUTE, new Date());
		assertTrue(theTask.isCurrentRun(theProcess.getActivity("Review")));
		// Processing the instance gives a newer state of the process, whose Review no longer
		// matches the task.
		WorkflowProcess theCompleted = EWETestSupport.process(theCache, theInstance, theProcess.getId(), "boss");
		assertFalse(theTask.isCurrentRun(theCompleted.getActivity("Review")));
		// A task with number 1 and mode logtime does not match the original Review, which still
		// matches number 0.
		EWETimeoutTask theLater = (EWETimeoutTask) EWETimeoutTask.create(theInstance, "Review", 1, "logtime", new Date());
		assertFalse(theLater.isCurrentRun(theProcess.getActivity("Review")));
		// Discards the knowledge base changes this test left uncommitted.
		PersistencyLayer.getKnowledgeBase().rollback();
	}
}
