// Stand-in for the host platform's class com.cyrarix.basic.xml.DOMUtil: DOM parsing and child iteration.
package com.cyrarix.basic.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DOMUtil {

	/**
	 * @return a new namespace aware document builder.
	 */
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory theFactory = DocumentBuilderFactory.newInstance();
		theFactory.setNamespaceAware(true);
		return theFactory.newDocumentBuilder();
	}

	/**
	 * Parses the given XML text; a document that cannot be parsed is an error of the program.
	 */
	public static Document parseThreadSafe(String anXML) {
		try {
			return newDocumentBuilder().parse(new InputSource(new StringReader(anXML)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid XML: " + anXML, e);
		}
	}

	/**
	 * @return the first element child of the given element, or <code>null</code>.
	 */
	public static Element getFirstElementChild(Element anElement) {
		for (Node theChild = anElement.getFirstChild(); theChild != null; theChild = theChild.getNextSibling()) {
			if (theChild instanceof Element) {
				return (Element) theChild;
			}
		}
		return null;
	}

	/**
	 * @return all child nodes of the given element.
	 */
	public static Iterable<Node> children(Element anElement) {
		List<Node> theResult = new ArrayList<>();
		for (Node theChild = anElement.getFirstChild(); theChild != null; theChild = theChild.getNextSibling()) {
			theResult.add(theChild);
		}
		return theResult;
	}

	/**
	 * @return the element children of the given element.
	 */
	public static Iterable<Element> elements(Element anElement) {
		List<Element> theResult = new ArrayList<>();
		for (Node theChild : children(anElement)) {
			if (theChild instanceof Element) {
				theResult.add((Element) theChild);
			}
		}
		return theResult;
	}
}
