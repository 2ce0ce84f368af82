/*
 * Checks two executability rules on a ParameterBasedTaskView showing a fixture entry built with a
 * given process state, activity state and lock id. The configuration module starts once for the
 * class, and each test is followed by a rollback. The locked rule holds for an assigned activity
 * locked by "ann" and not for a created one without a lock. The running rule holds for a running
 * process and not for a stopped one. Each test builds two entries, one per assertion.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased.execRule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.ParameterBasedTaskView;
import com.cyrarix.extensions.ewe.layout.task.parameterBased.TaskFixture;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.tool.execution.ExecutabilityRule;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExecRuleTest {

	@BeforeClass
	public static void startConfiguration() throws Exception {
		EWEConfiguration.Module.INSTANCE.startUp();
	}

	@After
	public void rollback() {
		PersistencyLayer.getKnowledgeBase().rollback();
	}

	@Test
	public void lockedRuleFollowsTheLockOfTheEntry() throws Exception {
		assertTrue(holds(IsLockedWorklistEntryRule.INSTANCE, WorkflowProcess.STATE_RUNNING, WorkflowProcessActivity.STATE_ASSIGNED, "ann"));
		assertFalse(holds(IsLockedWorklistEntryRule.INSTANCE, WorkflowProcess.STATE_RUNNING, WorkflowProcessActivity.STATE_CREATED, null));
	}

	@Test
	public void runningRuleFollowsTheProcessState() throws Exception {
		assertTrue(holds(IsRunningProcessRule.INSTANCE, WorkflowProcess.STATE_RUNNING, WorkflowProcessActivity.STATE_CREATED, null));
		assertFalse(holds(IsRunningProcessRule.INSTANCE, WorkflowProcess.STATE_STOPPED, WorkflowProcessActivity.STATE_CREATED, null));
	}

	private static boolean holds(ExecutabilityRule aRule, int aProcessState, int anActivityState, String aLockId) throws Exception {
		ParameterBasedTaskView theView = TaskFixture.view(TaskFixture.entry(aProcessState, anActivityState, aLockId));
		// Each rule is judged from the view alone, with null for the other two arguments.
		return aRule.isExecutable(theView, null, null).isExecutable();
	}
}
