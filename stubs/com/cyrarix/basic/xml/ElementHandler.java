// Stand-in for the host platform's class com.cyrarix.basic.xml.ElementHandler: collects the text of one element.
package com.cyrarix.basic.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ElementHandler extends DefaultHandler {

	private final StringBuilder text = new StringBuilder();

	private String string;

	@Override
	public void startElement(String aURI, String aLocalName, String aQName, Attributes someAttributes) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] someChars, int aStart, int aLength) throws SAXException {
		text.append(someChars, aStart, aLength);
	}

	@Override
	public void endElement(String aURI, String aLocalName, String aQName) throws SAXException {
		string = text.toString();
	}

	/**
	 * @return the text of the element last ended.
	 */
	public String getString() {
		return string;
	}
}
