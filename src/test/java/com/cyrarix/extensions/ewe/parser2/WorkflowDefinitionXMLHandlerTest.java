/*
 * Checks that the XML workflow parser turns a model into an EWEWorkflow with its actors,
 * activities, performers and parameters, plus workflow, actor, activity and performer
 * configurations and deployable resources. It also checks that the parser refuses a bad activity
 * mode or bad performer times with a SAXException carrying a fixed message. Every parse goes
 * through one helper that feeds the model bytes and a one-byte rules stream. The configuration
 * module is started once before any test.
 */
package com.cyrarix.extensions.ewe.parser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWETestSupport;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.parser2.WorkflowDefinitionXMLHandler.WorkflowParsingResult;
import com.cyrarix.extensions.ewe.util.ModelConfigurations;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Parses the workflow definition of <code>test.tlw</code>.
 */
public class WorkflowDefinitionXMLHandlerTest {

	/**
	 * Starts the EWE configuration module once, before any parse in this class runs.
	 */
	@BeforeClass
	public static void startConfiguration() throws Exception {
		EWEConfiguration.Module.INSTANCE.startUp();
	}

	private static WorkflowParsingResult parse(byte[] aModel) throws Exception {
		// The second stream holds the rules: its single byte 7 is what testParseDefinition finds
		// as getRules()[0].
		return WorkflowDefinitionXMLHandler.createWorkflowDefsFromXML(new ByteArrayInputStream(aModel), new ByteArrayInputStream(new byte[] { 7 }));
	}

	@Test
	public void testParseDefinition() throws Exception {
		WorkflowParsingResult theResult = parse(EWETestSupport.entry("model.xml"));
		EWEWorkflow theWF = theResult.getWorkflow();
		// Id and version are joined as id/version so one assertion checks both, here order/1.
		assertEquals("order/1", theWF.getId() + "/" + theWF.getVersion());
		assertEquals(7, theWF.getRules()[0]);
		assertEquals(1, theWF.getActors().get("manager").getType());
		Activity theReview = theWF.getActivities().get("Review");
		assertEquals(Collections.singleton("StartActivity"), theReview.getDependency());
		assertEquals(0, theReview.getPerformer().getType());
		// The absolute timeout performer of Review carries timeout 1560 and index 2 from the
		// model, while Review has no relative timeout performer.
		assertEquals(1560, theReview.getAbsTOPerformer().getTimeout());
		assertEquals(2, theReview.getAbsTOPerformer().getIndex());
		assertNull(theReview.getRelTOPerformer());
		assertEquals("escalated", theReview.getAbsTOPerformer().getOutput().iterator().next().getParameter());
		assertEquals("sum", theReview.getInput().get(0).getLocalId());
		assertEquals(1, theWF.getActivities().get("StartActivity").getOutput().get(1).getContentType());
		Activity theEnd = theWF.getActivities().get("EndActivity");
		assertEquals(7, theEnd.getMode());
		// EndActivity's standard performer has timeout 0, in line with testInvalidPerformerTimes,
		// where a time on a standard performer is refused.
		assertEquals(0, theEnd.getPerformer().getTimeout());
		assertEquals("manager", theReview.getActorId());
		assertNull(theEnd.getActorId());

		// Configurations come back as string maps keyed by actor id, by activity id, and for
		// performers also by activity id; an activity without performer configuration gives null.
		ModelConfigurations theConfs = theResult.getConfigurations();
		assertEquals("true", theConfs.getWorkflowConf().get("generic"));
		assertEquals("clerks", theConfs.getActorConfs().get("clerk").get("mappingGroup"));
		assertEquals("true", theConfs.getActivityConfs().get("Review").get("needsConfirm"));
		assertEquals("clerk", theConfs.getPerformerConfs().get("Review").get("escalateTo"));
		assertNull(theConfs.getPerformerConfs().get("EndActivity"));

		// Deploys the parsed resources under order/1 so the ResourceHelper lookups below find
		// them.
		theResult.getResources().deploy(theWF.getId(), theWF.getVersion());
		Locale theLocale = Locale.getDefault();
		// The default locale is switched per lookup and restored in finally, so later tests see
		// the original locale even when an assertion fails.
		try {
			Locale.setDefault(Locale.GERMAN);
			assertEquals("Bestellung prüfen", ResourceHelper.getNameFor(theWF, theReview));
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("Check the amount", ResourceHelper.getDescriptionFor(theWF, theReview));
			// A null activity asks for the name of the workflow itself.
			assertEquals("Order", ResourceHelper.getNameFor(theWF, null));
			// For EndActivity the id itself comes back as its name.
			assertEquals("EndActivity", ResourceHelper.getNameFor(theWF, theEnd));
		} finally {
			Locale.setDefault(theLocale);
		}
	}

	@Test
	public void testUnknownActivityMode() throws Exception {
		// A textual mode is refused with exactly this message.
		assertRefused("<workflow id='w' version='1'><activities><activity id='A' mode='manual'/></activities></workflow>",
			"Invalid mode for activity.");
	}

	@Test
	public void testInvalidPerformerTimes() throws Exception {
		// A time on a performer without a type is refused, because standard performers may not
		// carry a timeout.
		assertRefused("<workflow id='w' version='1'><activities><activity id='A'><performer id='p' time='1h'/></activity></activities></workflow>",
			"No timeout allowed for standard performer.");
		// A relative performer with time 90 is refused as having an invalid time.
		assertRefused("<workflow id='w' version='1'><activities><activity id='A'><performer id='p' type='relative' time='90'/></activity></activities></workflow>",
			"Invalid time for performer.");
	}

	/**
	 * Passes only when parsing throws a SAXException with exactly the given message. If the model
	 * is accepted, fail throws an AssertionError, which this catch does not swallow.
	 */
	private static void assertRefused(String aModel, String aMessage) throws Exception {
		try {
			parse(aModel.getBytes("UTF-8"));
			fail("Accepted: " + aModel);
		} catch (SAXException ex) {
			assertEquals(aMessage, ex.getMessage());
		}
	}
}
