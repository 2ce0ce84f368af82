package com.cyrarix.extensions.ewe.parser2;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one element that hands its nested elements to the handlers registered for
 * their tag names. A registered handler receives every event from the start to the end of its
 * element, so nested tags are resolved by the innermost open handler. Nested elements with no
 * registered handler are skipped together with their content.
 * 
 * <p>
 * Subclasses hook into their own element with {@link #_startElement}, called before the nested
 * elements are handled, and {@link #_endElement}, called after them.
 * </p>
 */
public class RecursiveDispatchingHandler extends DefaultHandler {

	private static final DefaultHandler SKIP = new DefaultHandler();

	private final Map<String, DefaultHandler> handlers = new HashMap<>();

	/** Whether the own element is open. */
	private boolean inside;

	/** The handler of the open nested element, or <code>null</code>. */
	private DefaultHandler current;

	/** The depth of elements open within the current nested element. */
	private int depth;

	/**
	 * Lets the given handler handle the nested elements with the given tag name.
	 */
	protected void registerHandler(String aTagName, DefaultHandler aHandler) {
		handlers.put(aTagName, aHandler);
	}

	@Override
	public void startElement(String aURI, String aLocalName, String aQName, Attributes someAttributes)
			throws SAXException {
		if (current == null) {
			if (!inside) {
				inside = true;
				_startElement(aURI, aLocalName, aQName, someAttributes);
				return;
			}
			current = handlers.getOrDefault(aQName, SKIP);
		}
		depth++;
		current.startElement(aURI, aLocalName, aQName, someAttributes);
	}

	@Override
	public void endElement(String aURI, String aLocalName, String aQName) throws SAXException {
		if (current == null) {
			inside = false;
			_endElement(aURI, aLocalName, aQName);
			return;
		}
		DefaultHandler theHandler = current;
		if (--depth == 0) {
			current = null;
		}
		theHandler.endElement(aURI, aLocalName, aQName);
	}

	@Override
	public void characters(char[] someChars, int aStart, int aLength) throws SAXException {
		if (current != null) {
			current.characters(someChars, aStart, aLength);
		}
	}

	/**
	 * Called at the start of the own element, before its nested elements.
	 */
	public void _startElement(String aURI, String aLocalName, String aQName, Attributes someAttributes)
			throws SAXException {
		// nothing by default
	}

	/**
	 * Called at the end of the own element, after its nested elements.
	 */
	public void _endElement(String aURI, String aLocalName, String aQName) throws SAXException {
		// nothing by default
	}
}
