/*
 * Builds the chain Base.project to Project.leader to Leader in the knowledge base, where only
 * Leader has a registered type, with the part "name". A ParameterData for "project.leader.name" on
 * the base object is then checked. Every segment but the last must be followed to reach the
 * leader. The last segment becomes the attribute name, resolved to the part object itself. The
 * group name joins the followed segments with underscores and appends "_group", so
 * "project.leader" gives "project_leader_group".
 */
package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cyrarix.element.meta.MetaElementFactory;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.WrapperFactory;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;

import org.junit.After;
import org.junit.Test;

public class ParameterDataTest {

	@After
	public void rollback() {
		PersistencyLayer.getKnowledgeBase().rollback();
	}

	@Test
	public void resolvesDottedParameterToReferencedObject() throws Exception {
		TLClass theLeaderType = new TLClass("Leader", null);
		TLStructuredTypePart theName = new TLStructuredTypePart("name", "String", false);
		theLeaderType.addPart(theName);
		MetaElementFactory.getInstance().addGlobalMetaElement("test", theLeaderType);
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		Wrapper theLeader = WrapperFactory.getWrapper(theKB.createKnowledgeObject("Leader"));
		Wrapper theProject = WrapperFactory.getWrapper(theKB.createKnowledgeObject("Project"));
		Wrapper theBase = WrapperFactory.getWrapper(theKB.createKnowledgeObject("Base"));
		theProject.setValue("leader", theLeader);
		theBase.setValue("project", theProject);

		ParameterData theData = new ParameterData(theBase, "project.leader.name");
		assertSame(theLeader, theData.getAttributed());
		assertEquals("name", theData.getAttributeName());
		assertSame(theName, theData.getMetaAttribute());
		assertEquals("project_leader_group", theData.getGroupName());
	}
}
