/*
 * Drives the engine of rules type "simple" over two deployed versions of workflow "order". Version
 * 1 is parsed from the test model. Version 2 adds activity "Join" to the same activities and
 * actors, and its rules are RULES_2 zipped as kb.xml. Each test creates a new instance and a
 * process without activities through process, sets instance attributes, and then asks the engine
 * for runnable, timeout and fatal successors or walks the agenda. testConditions builds condition
 * strings with ConditionTree and evaluates them against the instance's ObjectContext, and
 * malformed strings must raise IllegalArgumentException.
 */
package com.cyrarix.extensions.ewe.engine.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.engine.ObjectContext;
import com.cyrarix.extensions.ewe.engine.WorkflowProcessEngineFactory;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.WorkflowProcessEngine;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests the engine of rules type "simple", its conditions and the process agenda over the
 * workflow of <code>test.tlw</code> (version 1) and over version 2 with the rules below and an
 * activity "Join" that waits for StartActivity and Review.
 */
public class SimpleEngineTest {

	/**
	 * From StartActivity, the AND transitions lead to Review and Join together. relTimeout leads
	 * to Join from both StartActivity and Review. On fatal, Review goes to EndActivity when amount
	 * > 1000 and approved is true; otherwise the transition without a condition back to
	 * StartActivity applies.
	 */
	private static final String RULES_2 = "<transitions>"
		+ "<transition from='StartActivity' to='Review' type='AND'/>"
		+ "<transition from='StartActivity' to='Join' type='AND'/>"
		+ "<transition from='StartActivity' to='Join' type='XOR' event='relTimeout'/>"
		+ "<transition from='Review' to='Join' type='XOR' event='relTimeout'/>"
		+ "<transition from='Review' to='EndActivity' type='XOR' event='fatal'>"
		+ "<condition>(attribute:amount OP_GREATER long:1000) OP_AND (attribute:approved OP_EQUAL boolean:true)</condition>"
		+ "</transition>"
		+ "<transition from='Review' to='StartActivity' type='XOR' event='fatal'/>"
		+ "</transitions>";

	/**
	 * Built after both deployments, so its workflow context holds versions 1 and 2.
	 */
	private WorkflowCache cache;

	/**
	 * Set by each call to process; the attributes the tests store on it are what the conditions
	 * read.
	 */
	private WorkflowInstance wfi;

	@Before
	public void setUp() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWEWorkflow theWF = EWETestSupport.parse("1", 1);
		EWETestSupport.deploy(thePM, theWF);
		// The activities are copied into a new list, so adding Join leaves version 1's map
		// untouched.
		List<Activity> theActivities = new ArrayList<>(theWF.getActivities().values());
		// Join has actor "clerk" and waits for both StartActivity and Review.
		theActivities.add(ModelFactory.createActivity("Join", "clerk", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 1,
			new HashSet<>(Arrays.asList("StartActivity", "Review"))));
		// Version 2 reuses the actors and update timeout of version 1 and takes its rules from
		// zip(RULES_2).
		EWETestSupport.deploy(thePM, ModelFactory.createWorkflow("order", "2", theActivities, theWF.getActors().values(),
			zip(RULES_2), 2, theWF.getUpdateTimeOut()));
		cache = new WorkflowCache(thePM);
	}

	@Test
	public void testNextActivityByCondition() throws Exception {
		WorkflowProcess theProcess = process("1");
		WorkflowProcessEngine theEngine = theProcess.getEngine();
		// In version 1 the successor of StartActivity depends on amount: 5000 gives Review, and 10
		// gives EndActivity.
		wfi.setValue("amount", Long.valueOf(5000));
		assertEquals(Collections.singleton("Review"), theEngine.getRunnableActivities("StartActivity"));
		wfi.setValue("amount", Long.valueOf(10));
		assertEquals(Collections.singleton("EndActivity"), theEngine.getRunnableActivities("StartActivity"));
		// Only Review has an absolute-timeout successor, EndActivity.
		assertTrue(theEngine.getAbsTimeoutActivities("StartActivity").isEmpty());
		assertEquals(Collections.singleton("EndActivity"), theEngine.getAbsTimeoutActivities("Review"));
		// Review has two possible transitions in version 1, and EndActivity has none.
		assertEquals(2, theEngine.getPossibleTransitions(theProcess, theProcess.getModel().getActivities().get("Review")).size());
		assertTrue(theEngine.getPossibleTransitions(theProcess, theProcess.getModel().getActivities().get("EndActivity")).isEmpty());
	}

	@Test
	public void testAndAndFatalTransitions() throws Exception {
		WorkflowProcessEngine theEngine = process("2").getEngine();
		// Both AND transitions fire together, so both targets are runnable.
		assertEquals(new HashSet<>(Arrays.asList("Review", "Join")), theEngine.getRunnableActivities("StartActivity"));
		wfi.setValue("amount", Long.valueOf(5000));
		// With amount 5000 > 1000 and approved true, fatal leads to EndActivity; with approved
		// false, only the unconditioned transition to StartActivity is left.
		wfi.setValue("approved", Boolean.TRUE);
		assertEquals(Collections.singleton("EndActivity"), theEngine.getFatalActivities("Review"));
		wfi.setValue("approved", Boolean.FALSE);
		assertEquals(Collections.singleton("StartActivity"), theEngine.getFatalActivities("Review"));
	}

	@Test
	public void testJoinWaitsForBothPredecessors() throws Exception {
		WorkflowProcess theProcess = process("2");
		EWEWorkflow theModel = theProcess.getModel();
		for (String theId : Arrays.asList("StartActivity", "Review")) {
			// Adds StartActivity and Review to the process, each with one instance carrying three
			// dates and user "tester".
			theProcess.addActivity(ModelFactory.createProcessActivity(theModel.getActivities().get(theId), 1, 2, new TreeSet<String>(),
				Arrays.asList(ModelFactory.createProcessActivityInstance(new Date(1000), new Date(2000), new Date(3000), "tester")),
				theProcess), false);
		}
		// After StartActivity alone, Join stays pending with no instance because it still waits
		// for Review; the call returns 1 here.
		assertEquals(1, theProcess.addToAgenda("StartActivity", WorkflowProcess.MODE_ADD_TO_AGENDA_REL_TIMEOUT));
		WorkflowProcessActivity theJoin = theProcess.getActivity("Join");
		assertEquals(WorkflowProcessActivity.STATE_PENDING, theJoin.getState());
		assertTrue(theJoin.getInstances().isEmpty());
		// Once Review is also added to the agenda, Join is created with one instance and the
		// process is running.
		theProcess.addToAgenda("Review", WorkflowProcess.MODE_ADD_TO_AGENDA_REL_TIMEOUT);
		assertEquals(WorkflowProcessActivity.STATE_CREATED, theJoin.getState());
		assertEquals(1, theJoin.getInstances().size());
		assertEquals(WorkflowProcess.STATE_RUNNING, theProcess.getState());
	}

	@Test
	public void testConditions() throws Exception {
		process("1");
		ObjectContext theContext = WorkflowProcessEngineFactory.getInstance().getContext(wfi);
		// Numbers compare across types: int 5000 equals the stored long 5000, and 5000 >= 4999.5.
		wfi.setValue("amount", Long.valueOf(5000));
		assertTrue(holds("attribute:amount OP_EQUAL int:5000", theContext));
		assertTrue(holds("attribute:amount OP_GREATEROREQUAL double:4999.5", theContext));
		assertFalse(holds("attribute:amount OP_SMALLER long:5000", theContext));
		// An attribute that was never set compares equal to empty.
		assertTrue(holds("attribute:missing OP_EQUAL empty", theContext));
		assertTrue(holds("string:a OP_NOTEQUAL string:b", theContext));
		// Parentheses group the terms: (false OR true) AND (1 <= 1) is true, and true AND (1 > 2
		// OR x == y) is false.
		assertTrue(holds("((string:a OP_EQUAL string:b) OP_OR (boolean:true OP_EQUAL boolean:true)) OP_AND (int:1 OP_SMALLEROREQUAL int:1)",
			theContext));
		assertFalse(holds("(string:a OP_EQUAL string:a) OP_AND ((int:1 OP_GREATER int:2) OP_OR (char:x OP_EQUAL char:y))",
			theContext));
		// Rejected are an operator not written as OP_..., a missing right operand, and OP_XOR
		// between two subconditions.
		for (String theMalformed : Arrays.asList("attribute:amount = long:1", "attribute:amount OP_EQUAL",
			"(int:1 OP_EQUAL int:1) OP_XOR (int:1 OP_EQUAL int:1)")) {
			try {
				ConditionTree.buildConditionTree(theMalformed);
				fail("Accepted: " + theMalformed);
			} catch (IllegalArgumentException ex) {
				// expected
			}
		}
		// An operand without a type prefix must fail with a RuntimeException, either while
		// building the tree or while evaluating it.
		try {
			holds("unknown OP_EQUAL null", theContext);
			fail("Unknown name resolved.");
		} catch (RuntimeException ex) {
			// expected
		}
	}

	/**
	 * Builds a new tree for each call and evaluates it at once.
	 */
	private static boolean holds(String aCondition, ObjectContext aContext) {
		return ConditionTree.buildConditionTree(aCondition).isFullfilled(aContext);
	}

	/**
	 * A new process of a new instance of the given version, without activities.
	 */
	private WorkflowProcess process(String aVersion) throws Exception {
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		KnowledgeObject theKO = theKB.createKnowledgeObject(WorkflowInstance.OBJECT_NAME);
		theKB.createAssociation(theKO, Workflow.getInstance("order", aVersion).tHandle(), WorkflowInstance.WORKFLOW_ASSOCIATION_TYPE);
		wfi = WorkflowInstance.getWorkflowInstance(theKO.getObjectName());
		// The model comes from the cache for the given version, and the engine context wraps the
		// new instance so that conditions read its attributes.
		return ModelFactory.createProcess(wfi.getID(), -1, 0, cache.getWorkflowContext().getWorkflow("order", aVersion), null,
			WorkflowProcessEngineFactory.getInstance().getContext(wfi));
	}

	/**
	 * Packs the rules into a zip with the single entry kb.xml; closing the ZipOutputStream writes
	 * the end of the archive before the bytes are taken.
	 */
	private static byte[] zip(String aRules) throws Exception {
		ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
		try (ZipOutputStream theZip = new ZipOutputStream(theBytes)) {
			theZip.putNextEntry(new ZipEntry("kb.xml"));
			theZip.write(aRules.getBytes(StandardCharsets.UTF_8));
		}
		return theBytes.toByteArray();
	}
}
