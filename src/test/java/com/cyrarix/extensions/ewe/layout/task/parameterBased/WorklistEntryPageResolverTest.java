/*
 * Checks how a page is resolved for the fixture's entry of "Review" in workflow "order" at version
 * "1". Files are created under a "jsp" folder relative to the working directory. After each test
 * that folder is removed and the knowledge base rolled back. With no page file, the configured
 * "conf.jsp" is returned. A file under forms/order/default/Review.jsp wins over it. A file under
 * forms/order/1/Review.jsp wins over both, and found paths are returned with a leading slash.
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import static org.junit.Assert.assertEquals;

import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;

public class WorklistEntryPageResolverTest {

	private static final File ROOT = new File("jsp");

	@After
	public void cleanUp() {
		PersistencyLayer.getKnowledgeBase().rollback();
		delete(ROOT);
	}

	@Test
	public void prefersVersionPageOverDefaultPageOverConfiguredPage() throws IOException {
		WorklistEntry theEntry = TaskFixture.entry(WorkflowProcess.STATE_RUNNING, 0, null);
		assertEquals("conf.jsp", WorklistEntryPageResolver.INSTANCE.getPage(theEntry, "conf.jsp"));
		create("jsp/layout/ewe/forms/order/default/Review.jsp");
		assertEquals("/jsp/layout/ewe/forms/order/default/Review.jsp", WorklistEntryPageResolver.INSTANCE.getPage(theEntry, "conf.jsp"));
		create("jsp/layout/ewe/forms/order/1/Review.jsp");
		assertEquals("/jsp/layout/ewe/forms/order/1/Review.jsp", WorklistEntryPageResolver.INSTANCE.getPage(theEntry, "conf.jsp"));
	}

	private static void create(String aPath) throws IOException {
		File theFile = new File(aPath);
		// Parent folders are created first, because createNewFile does not create missing
		// directories.
		theFile.getParentFile().mkdirs();
		theFile.createNewFile();
	}

	/**
	 * Children are deleted before their folder, since File.delete fails on a directory that is not
	 * empty.
	 */
	private static void delete(File aFile) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] theChildren = aFile.listFiles();
		if (theChildren != null) {
			for (File theChild : theChildren) {
				delete(theChild);
			}
		}
		aFile.delete();
	}
}
