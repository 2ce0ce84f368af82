package com.cyrarix.extensions.ewe.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyrarix.basic.io.FileBasedBinaryContent;
import com.cyrarix.extensions.ewe.EWEConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipInputStream;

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

	private static byte[] entry(String aName) throws Exception {
		try (ZipInputStream theZip = new ZipInputStream(ModelTransformerTest.class.getResourceAsStream("/test.tlw"))) {
			while (!theZip.getNextEntry().getName().equals(aName)) {
				// skip
			}
			return theZip.readAllBytes();
		}
	}

	@Test
	public void testTransformModeler() throws Exception {
		File theFile = new File(ModelTransformerTest.class.getResource("/test.tlw").toURI());
		ByteArrayOutputStream theModel = new ByteArrayOutputStream();
		ByteArrayOutputStream theRules = new ByteArrayOutputStream();
		String theType = ModelTransformer.transformModeler(FileBasedBinaryContent.createBinaryContent(theFile), theModel, theRules);
		assertEquals("simple", theType);
		assertArrayEquals(entry("model.xml"), theModel.toByteArray());
		assertArrayEquals(entry("kb.xml"), theRules.toByteArray());
	}
}
