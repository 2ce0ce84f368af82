/*
 * Checks that ProcessIdVersionFilter, applied through FilterUtil.filterList, keeps only processes
 * whose model has both the given id and the given version. Of order/1, order/2 and invoice/2, only
 * order/2 remains, in its list position.
 */
package com.cyrarix.extensions.ewe.attributeSearch.filter;

import static org.junit.Assert.assertEquals;

import com.cyrarix.basic.LongID;
import com.cyrarix.basic.col.FilterUtil;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProcessIdVersionFilterTest {

	@Test
	public void testKeepsProcessesOfIdAndVersion() {
		WorkflowProcess theMatch = process("order", "2");
		assertEquals(Collections.singletonList(theMatch), FilterUtil.filterList(new ProcessIdVersionFilter("order", "2"),
			Arrays.asList(process("order", "1"), theMatch, process("invoice", "2"))));
	}

	/**
	 * Every process gets instance id 1, so only its model's id and version tell the processes
	 * apart.
	 */
	private static WorkflowProcess process(String anId, String aVersion) {
		EWEWorkflow theModel = ModelFactory.createWorkflow(anId, aVersion, Collections.emptyList(), Collections.emptyList(), null, 2, 0);
		return ModelFactory.createProcess(new LongID(1), 1, 0, theModel, null, null);
	}
}
