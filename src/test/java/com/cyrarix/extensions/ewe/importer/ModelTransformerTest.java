/*
 * Checks that transforming the bundled test.tlw archive splits it into a model stream and a rules
 * stream and returns the rules type. The configuration module is started once for the class,
 * before the test calls the transformer. Both outputs are compared byte for byte with reference
 * entries from EWETestSupport.
 */
package com.cyrarix.extensions.ewe.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyrarix.basic.io.FileBasedBinaryContent;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWETestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads <code>test.tlw</code> with no XSL configured for its rules type.
 */
public class ModelTransformerTest {

	@BeforeClass
	public static void startConfiguration() throws Exception {
		EWEConfiguration.Module.INSTANCE.startUp();
	}

	@Test
	public void testTransformModeler() throws Exception {
		File theFile = new File(ModelTransformerTest.class.getResource("/test.tlw").toURI());
		ByteArrayOutputStream theModel = new ByteArrayOutputStream();
		ByteArrayOutputStream theRules = new ByteArrayOutputStream();
		String theType = ModelTransformer.transformModeler(FileBasedBinaryContent.createBinaryContent(theFile), theModel, theRules);
		assertEquals("simple", theType);
		// Exact array equality means any change in encoding, whitespace or attribute order of the
		// written XML fails the test.
		assertArrayEquals(EWETestSupport.entry("model.xml"), theModel.toByteArray());
		assertArrayEquals(EWETestSupport.entry("kb.xml"), theRules.toByteArray());
	}
}
