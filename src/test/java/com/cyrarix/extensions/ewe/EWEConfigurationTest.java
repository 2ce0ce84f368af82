/*
 * Builds an EWEConfiguration from a flat key-value map and checks that engines resolve by rules
 * type and performers by id, with an unknown performer id falling back to the configured default
 * performer.
 */
package com.cyrarix.extensions.ewe;

import static org.junit.Assert.assertEquals;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.extensions.ewe.engine.simple.SimpleEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Tests {@link EWEConfiguration} built from a configuration.
 */
public class EWEConfigurationTest {

	@Test
	public void testEngineAndPerformers() throws Exception {
		Map<String, String> theValues = new HashMap<>();
		theValues.put("engine.simple", SimpleEngine.class.getName());
		theValues.put("performer.empty_performer", "Empty");
		theValues.put("performer.mail", "Mail");
		theValues.put("defaultPerformer", "empty_performer");
		// A null first argument is accepted here; only the typed configuration is needed.
		EWEConfiguration theConf = new EWEConfiguration(null, TypedConfiguration.newConfig(EWEConfiguration.Config.class, theValues));
		assertEquals(SimpleEngine.class, theConf.getEngineClass(EWEConfiguration.RULES_TYPE_SIMPLE));
		assertEquals("Mail", theConf.getGlobalPerformerClass("mail"));
		// "unknown" has no performer key, so the lookup falls back to defaultPerformer
		// "empty_performer" and yields its class name "Empty".
		assertEquals("Empty", theConf.getGlobalPerformerClass("unknown"));
	}
}
