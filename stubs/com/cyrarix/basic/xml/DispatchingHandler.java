// Stand-in for the host platform's class com.cyrarix.basic.xml.DispatchingHandler: hands the events of each element to the handler registered for its name, at any depth.
package com.cyrarix.basic.xml;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DispatchingHandler extends DefaultHandler {

	private final Map<String, DefaultHandler> handlers = new HashMap<>();

	/** The handlers of the open registered elements, innermost first. */
	private final Deque<DefaultHandler> open = new ArrayDeque<>();

	private final boolean lenient;

	/**
	 * @param isLenient
	 *        whether elements without a registered handler are ignored rather than refused
	 */
	public DispatchingHandler(boolean isLenient) {
		lenient = isLenient;
	}

	public void registerHandler(String aTagName, DefaultHandler aHandler) {
		handlers.put(aTagName, aHandler);
	}

	@Override
	public void startElement(String aURI, String aLocalName, String aQName, Attributes someAttributes) throws SAXException {
		DefaultHandler theHandler = handlers.get(aQName);
		if (theHandler != null) {
			open.push(theHandler);
			theHandler.startElement(aURI, aLocalName, aQName, someAttributes);
		} else if (!lenient) {
			throw new SAXException("No handler for element " + aQName);
		}
	}

	@Override
	public void endElement(String aURI, String aLocalName, String aQName) throws SAXException {
		DefaultHandler theHandler = handlers.get(aQName);
		if (theHandler != null) {
			open.pop();
			theHandler.endElement(aURI, aLocalName, aQName);
		}
	}

	@Override
	public void characters(char[] someChars, int aStart, int aLength) throws SAXException {
		if (!open.isEmpty()) {
			open.peek().characters(someChars, aStart, aLength);
		}
	}
}
