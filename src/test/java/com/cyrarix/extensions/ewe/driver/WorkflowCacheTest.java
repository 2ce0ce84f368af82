/*
 * Tests WorkflowCache and ProcessCache over the JDBCPersistencyManager that EWETestSupport.setUp
 * returns before each test. The tests create a workflow from the modeler file and refuse a second
 * one with the same id and version. They read deployed versions back and find the active one. They
 * load a stored process into a ProcessCache through init. They also check that a completed process
 * stays out of the active set when a commit is followed by a rollback of the process context.
 */
package com.cyrarix.extensions.ewe.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.element.meta.MetaElementFactory;
import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.exception.DuplicateWorkflowVersionException;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.service.Committable;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.service.Transaction;
import com.cyrarix.knowledge.wrap.WrapperFactory;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests the {@link WorkflowCache} and {@link ProcessCache} over {@link JDBCPersistencyManager}.
 */
public class WorkflowCacheTest {

	private JDBCPersistencyManager pm;

	@Before
	public void setUp() throws Exception {
		// pm is replaced before each test, and every cache below is built over it.
		pm = EWETestSupport.setUp();
	}

	@Test
	public void testCreateWorkflowOnce() throws Exception {
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		WorkflowContext theContext = new WorkflowCache(pm).getWorkflowContext();
		File theModel = EWETestSupport.testModel();
		// The workflow is created inside a transaction, but commit is never called here.
		try (Transaction theTX = theKB.beginTransaction()) {
			EWEWorkflow theWF = theContext.createWorkflowFromModelerModel(theModel);
			Workflow theWrapper = Workflow.getInstance("order", "1");
			assertEquals("simple", theWrapper.getRulesType());
			// The wrapper found by id "order" and version "1" must return the very workflow object
			// just created.
			assertSame(theWF, theWrapper.getEWEWorkflow());
			assertEquals("true", theWrapper.getConfiguration().getConfig().get("generic"));
			// Creating the workflow also registers a meta element under WorkflowInstance.ME_NAME,
			// and a new object of that type must wrap to a WorkflowInstance.
			String theType = StructureSupport.getMetaElementName(theWF);
			assertNotNull(MetaElementFactory.getInstance().lookupGlobalMetaElement(WorkflowInstance.ME_NAME, theType));
			assertTrue(WrapperFactory.getWrapper(theKB.createKnowledgeObject(theType)) instanceof WorkflowInstance);
			// A second creation with the same id and version must throw
			// DuplicateWorkflowVersionException.
			try {
				theContext.createWorkflowFromModelerModel(theModel);
				fail("Same id and version created twice.");
			} catch (DuplicateWorkflowVersionException ex) {
				// expected
			}
		}
	}

	@Test
	public void testStoredStateActive() throws Exception {
		EWETestSupport.deploy(pm, EWETestSupport.parse("1", 1));
		EWETestSupport.deploy(pm, EWETestSupport.parse("2", 2));
		// A new cache reads both deployed versions back, and version "2" is expected to be the
		// active one.
		WorkflowContext theContext = new WorkflowCache(pm).getWorkflowContext();
		assertEquals(2, theContext.getWorkflowVersions().get("order").size());
		assertEquals("2", theContext.getActiveWorkflow("order").getVersion());
	}

	@Test
	public void testProcessCacheInit() throws Exception {
		EWETestSupport.deploy(pm, EWETestSupport.parse("1", 2));
		WorkflowCache theCache = new WorkflowCache(pm);
		WorkflowProcess theProcess = EWETestSupport.storeProcess(pm, theCache);
		ProcessCache theProcesses = new ProcessCache(theCache);
		// init is called before any lookup; the loaded process must give the same
		// EWETestSupport.describe text as the stored one.
		theProcesses.init();
		assertEquals(EWETestSupport.describe(theProcess),
			EWETestSupport.describe(theProcesses.getWorkflowProcess(theProcess.getInstanceId())));
		assertEquals(1, theProcesses.getActiveWorkflowProcesses().size());
	}

	@Test
	public void testRollbackAfterCommitKeepsInactiveProcessOut() throws Exception {
		EWETestSupport.deploy(pm, EWETestSupport.parse("1", 2));
		WorkflowCache theCache = new WorkflowCache(pm);
		WorkflowProcess theStored = EWETestSupport.storeProcess(pm, theCache);
		// Same instance id and process id as the stored process, but in STATE_COMPLETED.
		WorkflowProcess theCompleted = ModelFactory.createProcess(theStored.getInstanceId(), theStored.getId(),
			WorkflowProcess.STATE_COMPLETED, theStored.getModel(), null, null);
		ProcessCache theProcesses = new ProcessCache(theCache);
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// The completed state reaches the cache before the commit.
		theProcesses.adaptToProcessState(theCompleted);
		// The context is obtained with CREATE and cast to Committable so its rollback can be
		// called directly.
		Committable theContext = (Committable) theProcesses.getProcessContext(theKB, ProcessCache.CREATE);
		// The commit context is taken before the commit, and the rollback after it must not put
		// the completed process back into the active set.
		CommitContext theCommit = KBUtils.createCommitContext(theKB);
		theKB.commit();
		theContext.rollback(theCommit);
		assertTrue(theProcesses.getActiveWorkflowProcesses().isEmpty());
	}
}
