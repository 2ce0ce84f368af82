// Stand-in for the host platform's class com.cyrarix.basic.xml.sax.SAXUtil: creates SAX parsers.
package com.cyrarix.basic.xml.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SAXUtil {

	public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return SAXParserFactory.newInstance().newSAXParser();
	}
}
