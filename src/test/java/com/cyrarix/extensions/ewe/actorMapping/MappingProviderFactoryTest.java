/*
 * Checks how a workflow instance maps actor names to persons. A group-mapped actor gives nested
 * group members. An attribute-mapped actor gives the persons and group members stored in the
 * attribute, plus their representatives. An actor with no configuration is set per instance.
 * Persons and groups are created once for the class. Each test gets a new workflow and instance
 * inside a transaction that is opened in createInstance and rolled back in rollback, so neither
 * survives the test.
 */
package com.cyrarix.extensions.ewe.actorMapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.WorkflowServices;
import com.cyrarix.extensions.ewe.driver.StructureSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;
import com.cyrarix.tool.boundsec.wrap.Group;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests the actor mapping of an instance of the test definition: "clerk" is mapped by group,
 * "manager" by attribute (representatives allowed by the test configuration), "auditor" per
 * instance.
 */
public class MappingProviderFactoryTest {

	/**
	 * Kept so createInstance can store the group itself in the "manager" attribute.
	 */
	private static Group managers;

	private WorkflowInstance instance;

	private EWEWorkflow model;

	@BeforeClass
	public static void createPersons() {
		PersonManager thePM = PersonManager.getManager();
		// "alice" is a direct member of "clerks", while "bob" is a member only through
		// "seniorClerks", so the clerk mapping must follow nested groups.
		Group theClerks = Group.createGroup("clerks");
		Group theSeniors = Group.createGroup("seniorClerks");
		theClerks.addMember(thePM.createPerson("alice"));
		theClerks.addMember(theSeniors);
		theSeniors.addMember(thePM.createPerson("bob"));
		managers = Group.createGroup("managers");
		managers.addMember(thePM.createPerson("dave"));
		Group theDeputies = Group.createGroup("deputies");
		theDeputies.addMember(thePM.createPerson("erin"));
		// The representative group of "carol" brings "erin" into the manager mapping.
		thePM.createPerson("carol").setRepresentativeGroup(theDeputies);
	}

	/**
	 * Creates the workflow of the test definition and an instance of it in a transaction that
	 * stays open: committing the workflow needs the running driver.
	 */
	@Before
	public void createInstance() throws Exception {
		EWETestSupport.setUp();
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// The transaction is left open on purpose and is discarded by rollback after each test.
		theKB.beginTransaction();
		WorkflowCache theCache = new WorkflowCache(new JDBCPersistencyManager());
		model = theCache.getWorkflowContext().createWorkflowFromModelerModel(EWETestSupport.testModel());
		KnowledgeObject theKO = theKB.createKnowledgeObject(StructureSupport.getMetaElementName(model));
		// The association to workflow "order"/"1" links the new object to its definition before it
		// is wrapped.
		theKB.createAssociation(theKO, Workflow.getInstance("order", "1").tHandle(), WorkflowInstance.WORKFLOW_ASSOCIATION_TYPE);
		instance = WorkflowInstance.getWorkflowInstance(theKO.getObjectName());
		// Mixes a person and a group: the expected mapping is "carol", "dave" through "managers",
		// and "erin" as the representative of "carol".
		instance.setValue("manager", Arrays.asList(PersonManager.getManager().getPersonByName("carol"), managers));
	}

	@After
	public void rollback() {
		PersistencyLayer.getKnowledgeBase().rollback();
	}

	@Test
	public void testGroupMappedActorGivesNestedMembers() {
		assertEquals(persons("alice", "bob"), instance.getActorMappingProvider("clerk").getMappedPersons());
		// "anyone" yields an AnyPersonMappingProvider rather than a fixed set of persons.
		assertTrue(instance.getActorMappingProvider("anyone") instanceof AnyPersonMappingProvider);
	}

	@Test
	public void testAttributeMappedActorGivesPersonsGroupMembersAndRepresentatives() {
		assertEquals(persons("carol", "dave", "erin"), instance.getActorMappingProvider("manager").getMappedPersons());
	}

	@Test
	public void testUnconfiguredActorIsMappedPerInstance() {
		MappingProvider theProvider = instance.getActorMappingProvider("auditor");
		((FrameBasedMappingProvider) theProvider).setPersonToTopFrame("alice");
		assertEquals(persons("alice"), theProvider.getMappedPersons());
		// The setting is kept on the instance under "_rm_auditor" in exactly the string compared
		// here.
		assertEquals(":9@alice:", instance.getValue("_rm_auditor"));
	}

	@Test
	public void testMatchActor() {
		PersonManager thePM = PersonManager.getManager();
		// Process with id 1 and state 0 over the same model, against which matchActor checks a
		// person for actor "clerk".
		WorkflowProcess theProcess = ModelFactory.createProcess(instance.getID(), 1, 0, model, null, null);
		assertTrue(WorkflowServices.matchActor(thePM.getPersonByName("bob"), theProcess, "clerk", false));
		// "bob" is a clerk through the nested group, but "dave" is only a manager.
		assertFalse(WorkflowServices.matchActor(thePM.getPersonByName("dave"), theProcess, "clerk", false));
	}

	/**
	 * A set, so the comparison ignores order and duplicates.
	 */
	private static HashSet<Person> persons(String... someNames) {
		HashSet<Person> theResult = new HashSet<>();
		for (String theName : someNames) {
			theResult.add(PersonManager.getManager().getPersonByName(theName));
		}
		return theResult;
	}
}
