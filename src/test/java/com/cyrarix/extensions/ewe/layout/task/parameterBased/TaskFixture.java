/*
 * entry creates a Workflow and a WorkflowInstance object linked by the workflow association. It
 * stores the commit settings of "Review" with the workflow. It then builds an in-memory model of
 * workflow "order" at version "1": one process for the instance, with one activity carrying one
 * instance at the current time and the given lock id. view wraps any model in a
 * ParameterBasedTaskView with an empty configuration. Every call to entry creates new objects, so
 * a test that calls it twice holds two workflows until the rollback.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.ActivityParameter;
import com.cyrarix.extensions.ewe.model.ConfigurationImpl;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.WrapperFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Builds, in the knowledge base, the workflow "order" with its activity "Review" (input
 * "project.leader.name" through an unset reference, output "approved", commit key
 * "order.review.commit"), an instance and a worklist entry of it, as the
 * running driver would. Callers roll the knowledge base back.
 */
public class TaskFixture {

	public static final String COMMIT_KEY = "order.review.commit";

	public static WorklistEntry entry(int aProcessState, int anActivityState, String aLockId) {
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// Both wrapper classes are registered before getWrapper, so the casts to Workflow and
		// WorkflowInstance hold.
		WrapperFactory.registerWrapperClass(Workflow.OBJECT_NAME, Workflow.class);
		WrapperFactory.registerWrapperClass(WorkflowInstance.OBJECT_NAME, WorkflowInstance.class);
		KnowledgeObject theWF = theKB.createKnowledgeObject(Workflow.OBJECT_NAME);
		// The configuration is keyed by "Review", the id of the activity built below, so the task
		// view finds its commit label and confirmation there.
		ConfigurationImpl.storeConfigurations((Workflow) WrapperFactory.getWrapper(theWF), null, null,
			Map.of("Review", Map.of("commitI18NKey", COMMIT_KEY, "needsConfirm", "true")), null);
		KnowledgeObject theWFI = theKB.createKnowledgeObject(WorkflowInstance.OBJECT_NAME);
		// Through this association the instance refers to the workflow that holds the stored
		// configuration.
		theKB.createAssociation(theWFI, theWF, WorkflowInstance.WORKFLOW_ASSOCIATION_TYPE);

		Activity theReview = ModelFactory.createActivity("Review", "manager",
			new ArrayList<>(Collections.singletonList(new ActivityParameter("project.leader.name", null, 0))),
			new ArrayList<>(Collections.singletonList(new ActivityParameter("approved", null, 0))), null, 1, null);
		// Version "1" is the folder name WorklistEntryPageResolverTest uses for a version-specific
		// page.
		EWEWorkflow theModel = ModelFactory.createWorkflow("order", "1", Collections.singletonList(theReview), Collections.emptyList(), null, 0, 0);
		WorkflowProcess theProcess =
			ModelFactory.createProcess(theWFI.getObjectName(), 1, aProcessState, theModel, new ArrayList<>(), null);
		WorkflowProcessActivity theActivity = ModelFactory.createProcessActivity(theReview, 0, anActivityState, null,
			new ArrayList<>(Collections.singletonList(ModelFactory.createProcessActivityInstance(new Date(), null, null, aLockId))),
			theProcess);
		return new WorklistEntry(theActivity);
	}

	public static ParameterBasedTaskView view(Object aModel) throws Exception {
		ParameterBasedTaskView theView =
			new ParameterBasedTaskView(null, TypedConfiguration.newConfig(ParameterBasedTaskView.Config.class, Map.of()));
		theView.setModel(aModel);
		return theView;
	}
}
