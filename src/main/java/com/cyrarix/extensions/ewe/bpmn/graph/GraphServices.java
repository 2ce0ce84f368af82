/*
 * Reads a workflow archive, takes its diagram file and image, and stores per-activity bounding
 * boxes and the image under the workflow's id and version. createGraphEntry opens the two zip
 * entries. storeWorkflowGraph then saves the coordinates and the image through PersistencyManager.
 * extractCoordinatesArea matches each activity id to a text node, then to a shape by its
 * bpmnElement attribute; the shape's first child gives the bounds. Nothing is stored if either
 * entry is missing.
 */
package com.cyrarix.extensions.ewe.bpmn.graph;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.Settings;
import com.cyrarix.basic.io.FileUtilities;
import com.cyrarix.basic.xml.DOMUtil;
import com.cyrarix.extensions.ewe.importer.AdonisImportHelper;
import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Service methods to support access of workflow graph data.
 */
public class GraphServices {

	/**
	 * Joins the workflow version and an image id into the storage version, so version "2" with
	 * image id "b" is stored as "2$b".
	 */
	public static final String IMAGE_ID_SEPARATOR = "$";

	private GraphServices() {
	}

	public static void createGraphEntry(final EWEWorkflow aWorkflow, File aWorkflowZip)
			throws FileNotFoundException, IOException {
		// A null image id leaves the storage version as the plain workflow version.
		createGraphEntry(aWorkflow, null, aWorkflowZip);

	}

	public static void createGraphEntry(final EWEWorkflow aWorkflow, final String anImageId,
			File aWorkflowZip) throws FileNotFoundException, IOException {
		// A missing diagram entry, in lower or upper case, ends the method without storing anything.
		InputStream theXMLInput = getEntry(aWorkflowZip, ".bpmn2", ".BPMN2");
		if (theXMLInput == null) {
			return;
		}
		try {
			// The image is read through its own zip stream, separate from the diagram stream, so
			// both can be open at once.
			InputStream theImgInput = getEntry(aWorkflowZip, ".png", ".PNG");
			if (theImgInput == null) {
				return;
			}
			try {
				storeWorkflowGraph(aWorkflow, anImageId, theImgInput, theXMLInput);
			} finally {
				theImgInput.close();
			}
		} finally {
			theXMLInput.close();
		}
	}

	private static InputStream getEntry(File workflowZip, String fileExtension,
			String fallbackExtension) throws IOException, FileNotFoundException {
		// A ZipInputStream only reads forward, so when the first extension is not found the
		// archive is closed and reopened from the start for the fallback lookup. A found entry
		// stream is returned open and the caller must close it; null comes back only after both
		// lookups fail.
		ZipInputStream inputStream = getZip(workflowZip);
		InputStream theEntryInput = FileUtilities.getEntryStream(inputStream, fileExtension);
		if (theEntryInput == null) {
			inputStream.close();
			ZipInputStream fallBackInputStream = getZip(workflowZip);
			theEntryInput = FileUtilities.getEntryStream(fallBackInputStream, fallbackExtension);
			if (theEntryInput == null) {
				fallBackInputStream.close();
			}
		}
		return theEntryInput;
	}

	private static ZipInputStream getZip(File workflowZip) throws FileNotFoundException {
		return new ZipInputStream(new FileInputStream(workflowZip));
	}

	private static void storeWorkflowGraph(final EWEWorkflow aWorkflow, final String anImageId,
			InputStream aImgInput, InputStream theXMLInput) throws IOException, FileNotFoundException {
		String theId = aWorkflow.getId();
		String theVersion = aWorkflow.getVersion();
		if (anImageId != null) {
			theVersion += IMAGE_ID_SEPARATOR + anImageId;
		}

		// theXMLInput may be null!
		if (theXMLInput != null) {
			Map<String, AdonisImportHelper.IdCoord> theCoords =
					extractCoordinatesArea(aWorkflow, theXMLInput);
			try {
				PersistencyManager.storeActivityCoords(theId, theVersion, theCoords);
			} catch (SQLException e) {
				Logger.error("Could not access persistency.", e, GraphServices.class);
			}
		}

		// The image is copied to a temporary file because storeImage takes a File. A failed copy
		// deletes the file and rethrows, and the image stream is closed either way.
		File theTmpFile = File.createTempFile("ewe_", ".image", Settings.getInstance().getTempDir());
		OutputStream output = new FileOutputStream(theTmpFile);
		try {
			try {
				FileUtilities.copyStreamContents(aImgInput, output);
			} finally {
				output.close();
			}
		} catch (IOException ex) {
			theTmpFile.delete();
			throw ex;
		} finally {
			aImgInput.close();
		}

		try {
			PersistencyManager.storeImage(theId, theVersion, theTmpFile);
		} catch (Exception e) {
			Logger.warn("Could not store image for Workflow " + theId + " " + theVersion, e,
					GraphServices.class);
		}

		theTmpFile.delete();
	}

	private static Map<String, AdonisImportHelper.IdCoord> extractCoordinatesArea(EWEWorkflow workflow, InputStream xmlInput) throws IOException {
		try {
			Map<String, AdonisImportHelper.IdCoord> result = new HashMap<>();
			Document document = DOMUtil.newDocumentBuilder().parse(xmlInput);
			for (Activity activity : workflow.getActivities().values()) {
				// Activities with no matching task, shape or bounds element are left out of the
				// map, so the map may be empty.
				Element activityElement = findTaskElement(document.getDocumentElement(), activity.getId());
				if (activityElement == null) {
					// There is no task element. Skip
					continue;
				}
				// BPMN navigation uses IDs only
				Element shapeElement = findElementByAttribute(document.getDocumentElement(), "bpmnElement", activityElement.getAttribute("id"));
				if (shapeElement != null) {
					Element bounds = DOMUtil.getFirstElementChild(shapeElement);
					if(bounds != null ) {
						// Coordinates are parsed as doubles and truncated: x="10.7" and
						// width="50.9" give x1 = 10 and x2 = 10 + 50 = 60.
						int x = Double.valueOf(bounds.getAttribute("x")).intValue();
						int y = Double.valueOf(bounds.getAttribute("y")).intValue();
						int width = Double.valueOf(bounds.getAttribute("width")).intValue();
						int height = Double.valueOf(bounds.getAttribute("height")).intValue();
						AdonisImportHelper.IdCoord idCoord = new AdonisImportHelper.IdCoord(activity.getId(), x, y, x + width, y + height);
						result.put(activity.getId(), idCoord);
					}
				}
			}
			return result;
		} catch (SAXException ex) {
			// Parse failures are rethrown as IOException to fit the method's signature.
			throw new IOException(ex);
		} catch (ParserConfigurationException ex) {
			throw new IOException(ex);
		}
	}

	private static Element findTaskElement(Element element, String activityId) {
		for (Object o : DOMUtil.children(element)) {
			if (o instanceof Element) {
				Element childResult = findTaskElement((Element) o, activityId);
				if (childResult != null) {
					return childResult;
				}
			} else if (o instanceof Text) {
				Text text = (Text) o;
				// The first text node in document order whose whole content equals the activity id
				// decides. The element two levels above it is returned, not the element holding
				// the text.
				if (text.getTextContent().equals(activityId)) {
					return (Element) (text.getParentNode().getParentNode());
				}
			}
		}
		return null;
	}

	private static Element findElementByAttribute(Element element, String attribute, String value) {
		// Pre-order search: the element itself is checked before its children, so the first match
		// in document order is returned, or null.
		Attr current = element.getAttributeNode(attribute);
		if (current != null && value.equals(current.getValue())) {
			return element;
		}
		for (Element childElement : DOMUtil.elements(element)) {
			Element childResult = findElementByAttribute(childElement, attribute, value);
			if (childResult != null) {
				return childResult;
			}
		}
		return null;
	}
}
