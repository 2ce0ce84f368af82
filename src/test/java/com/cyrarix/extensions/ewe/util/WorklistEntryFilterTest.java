/*
 * Runs WorklistEntryFilter over worklist entries built from a stored process, using requests made
 * by a Proxy that answers with one parameter map. ids turns the surviving entries into the list of
 * their activity ids for comparison. One test filters by completion state and by activity. The
 * other builds a process that has not started and checks that neither the uninvolved filter nor
 * the created-by-current-user filter keeps its start entry.
 */
package com.cyrarix.extensions.ewe.util;

import static org.junit.Assert.assertEquals;

import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.driver.WorkflowCache;
import com.cyrarix.extensions.ewe.engine.WorkflowProcessEngineFactory;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.persistency.database.JDBCPersistencyManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * Tests {@link WorklistEntryFilter} on the entries of a process.
 */
public class WorklistEntryFilterTest {

	@Test
	public void testFilterByStateAndActivity() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWETestSupport.deploy(thePM, EWETestSupport.parse("1", 2));
		WorkflowProcess theProcess = EWETestSupport.storeProcess(thePM, new WorkflowCache(thePM));
		List<WorklistEntry> theEntries = new ArrayList<>();
		// Makes one entry per activity on the agenda of the stored process.
		for (WorkflowProcessActivity theActivity : theProcess.getAgenda()) {
			theEntries.add(new WorklistEntry(theActivity));
		}
		// Switching on C_FILTER_COMPLETED keeps only the Review entry.
		assertEquals("[Review]", ids(new WorklistEntryFilter(request(WorklistEntryFilter.C_FILTER_COMPLETED, "on")).filter(theEntries)));
		// Switching on the activity filter for Review removes the Review entry and leaves
		// StartActivity.
		assertEquals("[StartActivity]", ids(new WorklistEntryFilter(
			request(ActivityFilter.C_FILTER_ACTIVITY, "on", ActivityFilter.FILTER_ACTIVITY, "Review")).filter(theEntries)));
	}

	@Test
	public void testNotStartedProcessHasNoCreator() throws Exception {
		JDBCPersistencyManager thePM = EWETestSupport.setUp();
		EWETestSupport.deploy(thePM, EWETestSupport.parse("1", 2));
		WorkflowProcess theProcess = EWETestSupport.storeProcess(thePM, new WorkflowCache(thePM));
		// Creates a second process on the same instance and model, whose only activity is a start
		// activity with one instance begun now.
		WorkflowProcess theNew = ModelFactory.createProcess(theProcess.getInstanceId(), 2, 0, theProcess.getModel(), null,
			WorkflowProcessEngineFactory.getInstance().getContext(theProcess.getWorkflowInstance()));
		WorkflowProcessActivity theStart = ModelFactory.createProcessActivity(theProcess.getActivity("StartActivity").getModel(), 0, 0,
			null, Arrays.asList(ModelFactory.createProcessActivityInstance(new Date(), null, null, null)), theNew);
		theNew.addActivity(theStart, false);
		for (String theFlag : Arrays.asList(WorklistEntryFilter.C_FILTER_UNINVOLVED, WorklistEntryFilter.C_FILTER_CREATEDBYCURRENTUSER)) {
			// For each of the two flags, the single start entry is filtered out.
			assertEquals("[]", ids(new WorklistEntryFilter(request(theFlag, "on")).filter(Arrays.asList(new WorklistEntry(theStart)))));
		}
	}

	/**
	 * Takes Collection<?> and casts each element to WorklistEntry, so any other element throws
	 * ClassCastException.
	 */
	private static String ids(Collection<?> someEntries) {
		List<String> theIds = new ArrayList<>();
		for (Object theEntry : someEntries) {
			theIds.add(((WorklistEntry) theEntry).getWorkflowProcessActivity().getModel().getId());
		}
		return theIds.toString();
	}

	/**
	 * Arguments are name and value pairs, and an odd count throws ArrayIndexOutOfBoundsException
	 * at the last name. Display granularity is set to worklist entries first, so a later pair with
	 * the same name overwrites it.
	 */
	private static HttpServletRequest request(String... someParameters) {
		Map<String, String[]> theParameters = new HashMap<>();
		theParameters.put(WorklistEntryFilter.R_FILTER_DISPLAYGRANULARITY,
			new String[] { WorklistEntryFilter.FILTER_DISPLAYGRANULARITY_WLE });
		for (int i = 0; i < someParameters.length; i += 2) {
			theParameters.put(someParameters[i], new String[] { someParameters[i + 1] });
		}
		// The proxy returns the map for any method, so only getParameterMap gives a usable answer;
		// a call such as getParameter would end in a ClassCastException.
		return (HttpServletRequest) Proxy.newProxyInstance(WorklistEntryFilterTest.class.getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (aProxy, aMethod, someArgs) -> theParameters);
	}
}
