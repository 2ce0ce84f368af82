/*
 * Puts four activities into a TreeSet ordered by ActivityComparator and reads their ids back in
 * iteration order. Three of them have one instance created at 1000 or 2000 ms, and "pending" has
 * no instance list. Getting all four back shows the comparator never ranks two of these distinct
 * activities as equal, since a TreeSet would drop one of them. "a" and "c" share 2000 ms and come
 * out as a then c, although c was added first. The activity without an instance sorts last.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow;

import static org.junit.Assert.assertEquals;

import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class ActivityComparatorTest {

	@Test
	public void testOrdersByCreationKeepingEveryActivity() {
		TreeSet<WorkflowProcessActivity> theAgenda = new TreeSet<>(new ActivityComparator(null));
		theAgenda.addAll(Arrays.asList(activity("pending", null), activity("c", 2000L), activity("b", 1000L), activity("a", 2000L)));
		List<String> theIds = new ArrayList<>();
		for (WorkflowProcessActivity theActivity : theAgenda) {
			theIds.add(theActivity.getModel().getId());
		}
		assertEquals(Arrays.asList("b", "a", "c", "pending"), theIds);
	}

	/**
	 * A null creation time gives an activity whose instance list is null; otherwise the activity
	 * gets exactly one instance with that creation date.
	 */
	private static WorkflowProcessActivity activity(String anId, Long aCreated) {
		return ModelFactory.createProcessActivity(ModelFactory.createActivity(anId, null, null, null, null, 1, null), 0, 0, null,
			aCreated == null ? null : Collections.singletonList(ModelFactory.createProcessActivityInstance(new Date(aCreated), null, null, null)), null);
	}
}
