package com.cyrarix.extensions.ewe.importer;

import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.io.BinaryContent;
import com.cyrarix.basic.xml.DOMUtil;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.exception.InvalidWorkflowDefinitionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads a modeler file (<code>*.tlw</code>): a zip holding the workflow definition in the entry
 * {@link EWEDriver#MODEL_PART_NAME} and its rules in the entry {@link EWEDriver#RULES_PART_NAME}.
 * The root element of the definition may name its rules type in the attribute
 * {@link #RULES_TYPE_ATTRIBUTE}. Definition and rules are written through the XSL files that
 * {@link EWEConfiguration} names for the rules type, or unchanged where it names none. An XSL file
 * is looked up on the class path first, then in the file system.
 */
public final class ModelTransformer {

	/** Attribute of the definition's root element naming the rules type. */
	private static final String RULES_TYPE_ATTRIBUTE = "rulesType";

	private ModelTransformer() {
	}

	/**
	 * Writes the definition and the rules of the given modeler file to the given streams, which
	 * stay open.
	 * 
	 * @return the rules type of the definition or, if it names none, the default rules type
	 */
	public static String transformModeler(BinaryContent aModelerFile, OutputStream aModelOut, OutputStream aRulesOut)
			throws IOException, EWEException {
		byte[] theModel;
		byte[] theRules;
		try (InputStream theIn = aModelerFile.getStream()) {
			theModel = getPart(theIn, EWEDriver.MODEL_PART_NAME);
		}
		try (InputStream theIn = aModelerFile.getStream()) {
			theRules = getPart(theIn, EWEDriver.RULES_PART_NAME);
		}
		String theType = getRulesType(theModel);
		EWEConfiguration theConfiguration = EWEConfiguration.getInstance();
		transform(theModel, theConfiguration.getModelerModelTransform(theType), aModelOut);
		transform(theRules, theConfiguration.getRulesTransform(theType), aRulesOut);
		return theType;
	}

	/**
	 * @return the definition of the given modeler file, written through the XSL for its rules
	 *         type.
	 */
	static byte[] getModel(InputStream aModelerFile) throws IOException, EWEException {
		byte[] theModel = getPart(aModelerFile, EWEDriver.MODEL_PART_NAME);
		ByteArrayOutputStream theOut = new ByteArrayOutputStream();
		transform(theModel, EWEConfiguration.getInstance().getModelerModelTransform(getRulesType(theModel)), theOut);
		return theOut.toByteArray();
	}

	private static byte[] getPart(InputStream aModelerFile, String aName) throws IOException, EWEException {
		ZipInputStream theZip = new ZipInputStream(aModelerFile);
		for (ZipEntry theEntry; (theEntry = theZip.getNextEntry()) != null;) {
			if (aName.equals(theEntry.getName())) {
				return theZip.readAllBytes();
			}
		}
		throw new InvalidWorkflowDefinitionException("The modeler file has no entry " + aName + ".", null);
	}

	private static String getRulesType(byte[] aModel) throws IOException, EWEException {
		String theType;
		try {
			theType = DOMUtil.newDocumentBuilder().parse(new ByteArrayInputStream(aModel)).getDocumentElement()
				.getAttribute(RULES_TYPE_ATTRIBUTE);
		} catch (Exception e) {
			throw new InvalidWorkflowDefinitionException("The workflow definition cannot be read.", e);
		}
		return StringServices.isEmpty(theType) ? EWEConfiguration.getInstance().getDefaultRulesType() : theType;
	}

	private static void transform(byte[] aSource, String anXSL, OutputStream anOut) throws IOException, EWEException {
		if (StringServices.isEmpty(anXSL)) {
			anOut.write(aSource);
			return;
		}
		URL theURL = ModelTransformer.class.getClassLoader().getResource(anXSL);
		Source theXSL = theURL != null ? new StreamSource(theURL.toString()) : new StreamSource(new File(anXSL));
		try {
			TransformerFactory.newInstance().newTransformer(theXSL)
				.transform(new StreamSource(new ByteArrayInputStream(aSource)), new StreamResult(anOut));
		} catch (Exception e) {
			throw new InvalidWorkflowDefinitionException("Transformation with " + anXSL + " failed.", e);
		}
	}
}
