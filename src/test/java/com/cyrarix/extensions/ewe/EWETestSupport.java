/*
 * Gives tests a fresh environment: setUp starts the configuration, creates the EWE tables once,
 * empties them, and sets a "tester" user context. Parsing helpers read test.tlw from the classpath
 * and rebuild its workflow. deploy and deployRunning store a version through the JDBC manager and
 * the knowledge base. storeProcess and process build processes with fixed run times. describe
 * renders a process as sorted text, so tests can compare whole states as strings. The deploy
 * methods must run before storeProcess, which looks up the Workflow wrapper of "order" version 1.
 */
package com.cyrarix.extensions.ewe;

import com.cyrarix.base.context.TLSubSessionContext;
import com.cyrarix.basic.db.schema.setup.SchemaSetup;
import com.cyrarix.basic.sql.ConnectionPool;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;
import com.cyrarix.basic.sql.PooledConnection;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.engine.WorkflowProcessEngineFactory;
import com.cyrarix.extensions.ewe.importer.StructureTransformer;
import com.cyrarix.extensions.ewe.model.ConfigurationImpl;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivityInstance;
import com.cyrarix.extensions.ewe.parser2.WorkflowDefinitionXMLHandler;
import com.cyrarix.extensions.ewe.parser2.WorkflowDefinitionXMLHandler.WorkflowParsingResult;
import com.cyrarix.extensions.ewe.persistency.database.EweTypeProvider;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.util.ModelConfigurations;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstanceWrapperFactory;
import com.cyrarix.extensions.ewe.wrap.WorkflowWrapperFactory;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.util.TLContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Common setup of the tests behind the licence check: configuration, EWE tables over H2, a user
 * context, the parsed <code>test.tlw</code> and a stored process of it.
 */
public final class EWETestSupport {

	/**
	 * Every table setUp empties, in the order given.
	 */
	private static final String[] TABLES = { "WFWORKFLOW", "WFACTOR", "WFACTIVITY", "WFACTIVITYPARAMETER",
		"WFACTIVITYPERFORMER", "WFACTIVITYCOORD", "WFIMAGE", "WFPROCESS", "WFPROCESSACTIVITY", "WFPROCESSACTIVITYINSTANCE" };

	/**
	 * Static, so the tables are created only on the first setUp in this class loader; later calls
	 * only delete rows.
	 */
	private static boolean tablesCreated;

	private EWETestSupport() {
	}

	/**
	 * Starts the configuration, gives empty EWE tables and a user context, and returns a new
	 * persistency manager.
	 */
	public static JDBCPersistencyManager setUp() throws Exception {
		EWEConfiguration.Module.INSTANCE.startUp();
		// Discards uncommitted knowledge-base changes left by a previous test.
		PersistencyLayer.getKnowledgeBase().rollback();
		ConnectionPool thePool = ConnectionPoolRegistry.getConnectionPool("default");
		if (!tablesCreated) {
			SchemaSetup.createTables(thePool, new EweTypeProvider());
			tablesCreated = true;
		}
		// The deletes run on a write connection that is committed and then released in finally, so
		// the connection returns to the pool even when a delete fails.
		PooledConnection theConnection = thePool.borrowWriteConnection();
		try (Statement theStatement = theConnection.createStatement()) {
			for (String theTable : TABLES) {
				theStatement.executeUpdate("DELETE FROM " + theTable);
			}
			theConnection.commit();
		} finally {
			thePool.releaseWriteConnection(theConnection);
		}
		// The user "tester" is the lock id that storeProcess puts on StartActivity's completed
		// run.
		TLContext.setContext(new TLContext("tester", false, new TLSubSessionContext()));
		return new JDBCPersistencyManager();
	}

	/**
	 * The given entry of <code>test.tlw</code>.
	 */
	public static byte[] entry(String aName) throws Exception {
		// Skips entries until the name matches; for an absent name getNextEntry eventually returns
		// null and the loop fails with a NullPointerException.
		try (ZipInputStream theZip = new ZipInputStream(EWETestSupport.class.getResourceAsStream("/test.tlw"))) {
			while (!theZip.getNextEntry().getName().equals(aName)) {
				// skip
			}
			// On a ZipInputStream this reads only to the end of the current entry.
			return theZip.readAllBytes();
		}
	}

	/**
	 * <code>test.tlw</code> as file.
	 */
	public static File testModel() throws Exception {
		// A temporary copy for code that needs a File; it is deleted when the JVM exits.
		File theFile = File.createTempFile("test", ".tlw");
		theFile.deleteOnExit();
		Files.write(theFile.toPath(), EWETestSupport.class.getResourceAsStream("/test.tlw").readAllBytes());
		return theFile;
	}

	/**
	 * The workflow of <code>test.tlw</code> in the given version and state, its rules zipped.
	 */
	public static EWEWorkflow parse(String aVersion, int aState) throws Exception {
		EWEWorkflow theWF = parseResult().getWorkflow();
		// Copies the parsed id, activities, actors, rules and update timeout and replaces only the
		// version and state.
		return ModelFactory.createWorkflow(theWF.getId(), aVersion, theWF.getActivities().values(), theWF.getActors().values(),
			theWF.getRules(), aState, theWF.getUpdateTimeOut());
	}

	private static WorkflowParsingResult parseResult() throws Exception {
		ByteArrayOutputStream theRules = new ByteArrayOutputStream();
		// The zip must be closed before toByteArray is called, as closing writes its trailing
		// directory; the try block ends before the bytes are used.
		try (ZipOutputStream theZip = new ZipOutputStream(theRules)) {
			ZipEntry theEntry = new ZipEntry("rules_kb.xml");
			// A fixed time gives the same rules bytes on every call.
			theEntry.setTime(0);
			theZip.putNextEntry(theEntry);
			theZip.write(entry("kb.xml"));
		}
		return WorkflowDefinitionXMLHandler.createWorkflowDefsFromXML(
			new ByteArrayInputStream(entry("model.xml")), new ByteArrayInputStream(theRules.toByteArray()));
	}

	/**
	 * Deploys version 1 of <code>test.tlw</code> running, as its upload and activation leave it:
	 * stored with its wrapper, configurations, texts and instance type.
	 */
	public static void deployRunning(JDBCPersistencyManager aPM) throws Exception {
		// Passes version "1", matching the "order"/"1" lookups below.
		deploy(aPM, parse("1", 2));
		// Parsed again because the configurations and resources come from the parsing result, not
		// from the workflow.
		WorkflowParsingResult theResult = parseResult();
		ModelConfigurations theConfs = theResult.getConfigurations();
		// "order" must equal the workflow id in model.xml, since parse keeps the parsed id and
		// deploy creates the wrapper under it.
		ConfigurationImpl.storeConfigurations(com.cyrarix.extensions.ewe.wrap.Workflow.getInstance("order", "1"), theConfs.getWorkflowConf(),
			theConfs.getActorConfs(), theConfs.getActivityConfs(), theConfs.getPerformerConfs());
		theResult.getResources().deploy("order", "1");
		ByteArrayOutputStream theStructure = new ByteArrayOutputStream();
		StructureTransformer.transform(EWETestSupport.class.getResourceAsStream("/test.tlw"), theStructure);
		// The lambda serves as BinaryContent and opens a fresh stream over the same bytes on each
		// call.
		WorkflowInstanceWrapperFactory.getInstance().extendFactory(() -> new ByteArrayInputStream(theStructure.toByteArray()));
		// One commit covers the configurations and the new instance type.
		PersistencyLayer.getKnowledgeBase().commit();
	}

	/**
	 * Stores the given workflow with its wrapper (rules type "simple") and commits.
	 */
	public static void deploy(JDBCPersistencyManager aPM, EWEWorkflow aWorkflow) throws Exception {
		// The workflow goes to the JDBC tables first; its wrapper is then created in the knowledge
		// base and committed.
		aPM.storeWorkflowP(aWorkflow);
		WorkflowWrapperFactory.getInstance().createWorkflow(aWorkflow.getId(), aWorkflow.getVersion()).setRulesType("simple");
		PersistencyLayer.getKnowledgeBase().commit();
	}

	/**
	 * Stores, on the commit connection, a process of a new instance of the deployed version 1 of
	 * <code>test.tlw</code> held by the given cache: StartActivity completed by "tester", Review
	 * with a new run.
	 */
	public static WorkflowProcess storeProcess(JDBCPersistencyManager aPM, WorkflowCache aCache) throws Exception {
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// Uses the generic instance type, so this helper does not need the per-version type from
		// extendFactory.
		KnowledgeObject theKO = theKB.createKnowledgeObject(WorkflowInstance.OBJECT_NAME);
		WorkflowInstance theWFI = WorkflowInstance.getWorkflowInstance(theKO.getObjectName());
		// Requires a prior deploy; otherwise getInstance returns null and tHandle fails.
		theKB.createAssociation(theKO, com.cyrarix.extensions.ewe.wrap.Workflow.getInstance("order", "1").tHandle(),
			WorkflowInstance.WORKFLOW_ASSOCIATION_TYPE);
		WorkflowProcess theProcess = process(aCache, theWFI, -1, null);
		// Stores the process on the commit context's connection, then commits the knowledge base.
		aPM.storeProcessP(KBUtils.createCommitContext(theKB).getConnection(), theProcess);
		theKB.commit();
		return theProcess;
	}

	/**
	 * A process of the given instance with the given id; Review's run is completed by the given
	 * lock, unless <code>null</code>.
	 */
	public static WorkflowProcess process(WorkflowCache aCache, WorkflowInstance anInstance, long anId, String aReviewLock)
			throws Exception {
		// Takes the model from the given cache, so the cache must already hold "order" version 1.
		EWEWorkflow theModel = aCache.getWorkflowContext().getWorkflow("order", "1");
		WorkflowProcess theProcess = ModelFactory.createProcess(anInstance.getID(), anId, 0, theModel, null,
			WorkflowProcessEngineFactory.getInstance().getContext(anInstance));
		// StartActivity gets one finished run: created at 1000, assigned at 2000, completed at
		// 3000 ms by "tester".
		theProcess.addActivity(ModelFactory.createProcessActivity(theModel.getActivities().get("StartActivity"), 1, 2,
			new TreeSet<String>(), Arrays.asList(run(1000, 2000, 3000, "tester")), theProcess), false);
		// With no lock, Review gets count 0 and an open run created at 4000 with no assignment or
		// completion; with a lock, count 1 and a run completed at 6000 by that lock. Either way
		// Review depends on StartActivity.
		theProcess.addActivity(ModelFactory.createProcessActivity(theModel.getActivities().get("Review"), aReviewLock == null ? 0 : 1,
			aReviewLock == null ? 0 : 2, new TreeSet<>(Collections.singleton("StartActivity")),
			Arrays.asList(aReviewLock == null ? run(4000, 0, 0, null) : run(4000, 5000, 6000, aReviewLock)), theProcess), false);
		return theProcess;
	}

	/**
	 * A 0 for the assigned or completed time means not set and becomes null; the created time is
	 * always set.
	 */
	private static WorkflowProcessActivityInstance run(long aCreated, long anAssigned, long aCompleted, String aLock) {
		return ModelFactory.createProcessActivityInstance(new Date(aCreated), anAssigned == 0 ? null : new Date(anAssigned),
			aCompleted == 0 ? null : new Date(aCompleted), aLock);
	}

	/**
	 * Text of the state of the given process: id, state, and per activity count, state,
	 * dependencies and runs.
	 */
	public static String describe(WorkflowProcess aProcess) {
		// The header line is instance id, process id and process state.
		StringBuilder theResult = new StringBuilder(aProcess.getInstanceId() + " " + aProcess.getId() + " " + aProcess.getState());
		// Keyed by activity id so the output does not depend on agenda order; an activity with a
		// repeated id replaces the earlier one.
		TreeMap<String, WorkflowProcessActivity> theAgenda = new TreeMap<>();
		for (WorkflowProcessActivity theActivity : aProcess.getAgenda()) {
			theAgenda.put(theActivity.getModel().getId(), theActivity);
		}
		for (WorkflowProcessActivity theActivity : theAgenda.values()) {
			theResult.append('\n').append(theActivity.getModel().getId()).append(' ').append(theActivity.getCount()).append(' ')
				.append(theActivity.getState()).append(' ').append(new TreeSet<>(theActivity.getDependency()));
			for (WorkflowProcessActivityInstance theRun : theActivity.getInstances()) {
				// Each run is appended as [created,assigned,completed,lock] in epoch milliseconds,
				// with null for unset values; the open Review run from run(4000, 0, 0, null) reads
				// [4000,null,null,null].
				theResult.append(" [").append(time(theRun.getTimeCreated())).append(',').append(time(theRun.getTimeAssigned()))
					.append(',').append(time(theRun.getTimeCompleted())).append(',').append(theRun.getLockId()).append(']');
			}
		}
		return theResult.toString();
	}

	/**
	 * Keeps unset dates null rather than failing, so they print as "null".
	 */
	private static Long time(Date aDate) {
		return aDate == null ? null : aDate.getTime();
	}
}
