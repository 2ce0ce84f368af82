package com.cyrarix.extensions.ewe.importer;

import com.cyrarix.basic.xml.DOMUtil;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.exception.InvalidWorkflowDefinitionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Writes the description of the type of the instances of the workflow in a modeler file. The
 * type has one attribute per first segment of the ids of the parameters of the workflow's
 * activities and performers, in order of first appearance:
 * 
 * <pre>
 * &lt;structure type="order_1" workflow="order" version="1"&gt;
 *   &lt;attribute name="amount" type="property"/&gt;
 *   &lt;attribute name="approver" type="actor"/&gt;
 *   &lt;attribute name="project" type="reference"/&gt;
 * &lt;/structure&gt;
 * </pre>
 * 
 * <code>type</code> of <code>structure</code> is {@link #typeName(String, String)} of the
 * workflow's id and version. The type of an attribute is <code>property</code> for a plain value
 * and <code>actor</code> for a person, as the parameter's type says, and <code>reference</code>
 * for an object the parameter's path leads into (the id has several segments).
 */
public final class StructureTransformer {

	private StructureTransformer() {
	}

	/**
	 * Writes the type description of the workflow in the given modeler file to the given stream,
	 * which stays open.
	 */
	public static void transform(InputStream aModelerFile, OutputStream aStructure) throws IOException, EWEException {
		try {
			Element theRoot = DOMUtil.newDocumentBuilder().parse(new ByteArrayInputStream(ModelTransformer.getModel(aModelerFile)))
				.getDocumentElement();
			Map<String, String> theAttributes = new LinkedHashMap<>();
			NodeList theParameters = theRoot.getElementsByTagName("parameter");
			for (int i = 0; i < theParameters.getLength(); i++) {
				Element theParameter = (Element) theParameters.item(i);
				String[] thePath = theParameter.getAttribute("id").split("\\.", 2);
				theAttributes.putIfAbsent(thePath[0], thePath.length > 1 ? "reference"
					: "actor".equals(theParameter.getAttribute("type")) ? "actor" : "property");
			}
			String theId = theRoot.getAttribute("id");
			String theVersion = theRoot.getAttribute("version");
			XMLStreamWriter theOut = XMLOutputFactory.newInstance().createXMLStreamWriter(aStructure, "UTF-8");
			theOut.writeStartDocument("UTF-8", "1.0");
			theOut.writeStartElement("structure");
			theOut.writeAttribute("type", typeName(theId, theVersion));
			theOut.writeAttribute("workflow", theId);
			theOut.writeAttribute("version", theVersion);
			for (Map.Entry<String, String> theAttribute : theAttributes.entrySet()) {
				theOut.writeEmptyElement("attribute");
				theOut.writeAttribute("name", theAttribute.getKey());
				theOut.writeAttribute("type", theAttribute.getValue());
			}
			theOut.writeEndDocument();
			theOut.flush();
		} catch (XMLStreamException | SAXException | ParserConfigurationException e) {
			throw new InvalidWorkflowDefinitionException("The structure of the workflow cannot be written.", e);
		}
	}

	/**
	 * @return the name of the instance type of the given workflow version: id and version joined
	 *         by <code>_</code>, with every character other than a letter, digit or
	 *         <code>_</code> replaced by <code>_</code>.
	 */
	public static String typeName(String aWorkflowId, String aVersion) {
		return (aWorkflowId + "_" + aVersion).replaceAll("[^A-Za-z0-9_]", "_");
	}
}
