/*
 * Round-trips workflows, processes, activity coordinates and images through a JDBC persistency
 * manager that EWETestSupport sets up fresh before each test. Loaded objects are compared with
 * stored ones through text descriptions. describe renders a workflow with its actors, activities,
 * dependencies and parameters sorted, so map and set order does not matter;
 * EWETestSupport.describe does the same for processes.
 */
package com.cyrarix.extensions.ewe.persistency.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.importer.AdonisImportHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityParameter;
import com.cyrarix.extensions.ewe.model.ActivityPerformer;
import com.cyrarix.extensions.ewe.model.Actor;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests storing and loading workflows and processes with {@link JDBCPersistencyManager}.
 */
public class JDBCPersistencyManagerTest {

	/**
	 * Replaced before every test by setUp.
	 */
	private JDBCPersistencyManager pm;

	@Before
	public void setUp() throws Exception {
		pm = EWETestSupport.setUp();
	}

	@Test
	public void testStoreAndLoadWorkflow() throws Exception {
		EWEWorkflow theWF = EWETestSupport.parse("1", 2);
		pm.storeWorkflowP(theWF);
		assertEquals(describe(theWF), describe(loadOrder()));
		pm.storeWorkflowP(ModelFactory.createWorkflow("order", "1", Collections.emptyList(), Collections.emptyList(), null, 1, 0));
		// The expected text is the first description with only the state changed from 2 to 1. So
		// storing a bare workflow again under order/1 leaves the loaded actors, activities and
		// rules as first stored.
		assertEquals(describe(theWF).replaceFirst(" 2 ", " 1 "), describe(loadOrder()));
	}

	@Test
	public void testStoreLoadAndUpdateProcess() throws Exception {
		EWETestSupport.deploy(pm, EWETestSupport.parse("1", 2));
		WorkflowCache theCache = new WorkflowCache(pm);
		WorkflowProcess theProcess = EWETestSupport.storeProcess(pm, theCache);
		assertEquals(EWETestSupport.describe(theProcess), EWETestSupport.describe(loadProcess(theCache)));
		// The manager also resolves a process id to the id of its workflow instance.
		assertEquals(theProcess.getInstanceId(), pm.getInstanceIdP(theProcess.getId()));

		// Builds another state of the stored process under the same instance and process id, to be
		// stored over the first.
		WorkflowProcess theUpdate = EWETestSupport.process(theCache,
			WorkflowInstance.getWorkflowInstance(theProcess.getInstanceId()), theProcess.getId(), "boss");
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// The update is written on the knowledge base's commit connection and committed by
		// theKB.commit() before it is loaded back.
		pm.storeProcessP(KBUtils.createCommitContext(theKB).getConnection(), theUpdate);
		theKB.commit();
		// loadProcess asserts that exactly one process exists, so the update replaced the stored
		// process instead of adding a second.
		assertEquals(EWETestSupport.describe(theUpdate), EWETestSupport.describe(loadProcess(theCache)));
	}

	@Test
	public void testCoordinatesAndImage() throws Exception {
		// Coordinates are stored per activity id; for Review, 1,2 and 3,4 come back as the points
		// p1 and p2.
		pm.storeActivityCoordsIntern("order", "1", Collections.singletonMap("Review", new AdonisImportHelper.IdCoord("Review", 1, 2, 3, 4)));
		AdonisImportHelper.IdCoord theCoord = pm.getActivityCoordIntern("order", "1", "Review");
		assertEquals("1,2,3,4", theCoord.p1.x + "," + theCoord.p1.y + "," + theCoord.p2.x + "," + theCoord.p2.y);
		// storeImageInternP takes a File, so the image bytes are first written to a temporary
		// file; deleteOnExit removes it when the JVM ends.
		File theImage = File.createTempFile("image", ".png");
		theImage.deleteOnExit();
		Files.write(theImage.toPath(), EWETestSupport.entry("order.png"));
		pm.storeImageInternP("order", "1", theImage);
		try (InputStream theIn = pm.getImageStreamP("order", "1")) {
			// The stream is closed by try-with-resources after its bytes are compared with the
			// original entry.
			assertArrayEquals(EWETestSupport.entry("order.png"), theIn.readAllBytes());
		}
	}

	/**
	 * Returns the first loaded workflow with id order, or null if there is none; the version is
	 * not checked.
	 */
	private EWEWorkflow loadOrder() {
		for (EWEWorkflow theWF : pm.loadAllWorkflowsP()) {
			if (theWF.getId().equals("order")) {
				return theWF;
			}
		}
		return null;
	}

	/**
	 * Loads all processes through the cache and fails unless exactly one exists.
	 */
	private WorkflowProcess loadProcess(WorkflowCache aCache) {
		Collection<WorkflowProcess> theProcesses = pm.loadAllProcessesP(aCache);
		assertEquals(1, theProcesses.size());
		return theProcesses.iterator().next();
	}

	/**
	 * The first line is id/version, state and rules hash, e.g. "order/1 2 " followed by the hash;
	 * Arrays.hashCode gives 0 for null rules. Then one line follows per actor and per activity in
	 * id order, through a TreeMap. Each activity is followed by its standard, absolute and
	 * relative timeout performers, and a null performer adds no line.
	 */
	private static String describe(EWEWorkflow aWF) {
		StringBuilder theResult = new StringBuilder(aWF.getId() + "/" + aWF.getVersion() + " " + aWF.getState() + " "
			+ Arrays.hashCode(aWF.getRules()));
		for (Actor theActor : new TreeMap<>(aWF.getActors()).values()) {
			theResult.append("\nactor ").append(theActor.getId()).append(' ').append(theActor.getType());
		}
		for (Activity theActivity : new TreeMap<>(aWF.getActivities()).values()) {
			theResult.append("\nactivity ").append(theActivity.getId()).append(' ').append(theActivity.getActorId()).append(' ')
				.append(theActivity.getMode()).append(' ').append(new TreeSet<>(theActivity.getDependency()))
				.append(parameters(theActivity.getInput())).append(parameters(theActivity.getOutput()));
			for (ActivityPerformer thePerformer : Arrays.asList(theActivity.getPerformer(), theActivity.getAbsTOPerformer(),
				theActivity.getRelTOPerformer())) {
				if (thePerformer != null) {
					theResult.append("\n performer ").append(thePerformer.getId()).append(' ').append(thePerformer.getType())
						.append(' ').append(thePerformer.getExecutingActor()).append(' ').append(thePerformer.getIndex()).append(' ')
						.append(thePerformer.getTimeout()).append(parameters(thePerformer.getInput()))
						.append(parameters(thePerformer.getOutput()));
				}
			}
		}
		return theResult.toString();
	}

	/**
	 * Each parameter becomes parameter:localId:contentType. The TreeSet sorts these and drops
	 * exact duplicates, and the leading space separates the list from the text before it.
	 */
	private static String parameters(Collection<ActivityParameter> someParameters) {
		TreeSet<String> theResult = new TreeSet<>();
		for (ActivityParameter theParameter : someParameters) {
			theResult.add(theParameter.getParameter() + ":" + theParameter.getLocalId() + ":" + theParameter.getContentType());
		}
		return " " + theResult;
	}
}
