// Stand-in for the host platform's class com.cyrarix.basic.xml.TagWriter: writes XML/HTML tags with escaped attribute values to a Writer.
package com.cyrarix.basic.xml;

import java.io.IOException;
import java.io.Writer;

public class TagWriter {

	private final Writer out;

	public TagWriter(Writer anOut) {
		out = anOut;
	}

	public void beginBeginTag(String aName) throws IOException {
		out.write('<');
		out.write(aName);
	}

	public void writeAttribute(String aName, String aValue) throws IOException {
		out.write(' ');
		out.write(aName);
		out.write("=\"");
		if (aValue != null) {
			out.write(aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
		}
		out.write('"');
	}

	public void endBeginTag() throws IOException {
		out.write('>');
	}

	public void endEmptyTag() throws IOException {
		out.write("/>");
	}

	public void endTag(String aName) throws IOException {
		out.write("</");
		out.write(aName);
		out.write('>');
	}
}
