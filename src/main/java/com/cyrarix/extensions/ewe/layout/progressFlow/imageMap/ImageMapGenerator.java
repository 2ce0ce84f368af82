/*
 * Renders shape entries as an HTML image map: one map element whose id and name are both the map
 * ID, holding one polygon area per entry. Entries are maps made by getShapeEntry, keyed by the
 * shape under MAP_KEY_SHAPE and by the attribute names href, onclick and alt, so writeMap can copy
 * each present value straight into the area tag. getMap runs writeMap into a string buffer.
 * Whether alt texts are written is read from configuration once and then cached.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow.imageMap;

import com.cyrarix.basic.Configuration;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.xml.TagWriter;
import com.cyrarix.extensions.ewe.layout.progressFlow.shape.MapableShape;

import java.awt.Polygon;
import java.awt.Shape;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageMapGenerator {

    @SuppressWarnings("nls")
    private static final String SUPPRESS_ALT_TEXTS = "suppressAltTexts";
    
    @SuppressWarnings("nls")
	public static final String MAP_KEY_SHAPE = "relatedShape";
    
    /**
     * Null until the first suppressAltTexts call reads the setting; after that the value stays
     * fixed for the life of the class.
     */
    private static Boolean suppressAltTexts;
    
    private ImageMapGenerator() {}

    public static String getMap(final List aShapeEntryList, final String aMapID) throws IOException {
        final StringWriter theSW = new StringWriter();
        final TagWriter theTW = new TagWriter(theSW);
        writeMap(theTW, aShapeEntryList, aMapID);
        return theSW.toString();
    }

    public static void writeMap(final TagWriter out, final List aShapeEntryList, final String aMapID) throws IOException {
        out.beginBeginTag("map");
		out.writeAttribute("id", aMapID);
		out.writeAttribute("name", aMapID);
		out.endBeginTag();
		for(Iterator it = aShapeEntryList.iterator(); it.hasNext(); ) {
			Map theData = (Map) it.next();
			Shape theShape = (Shape) theData.get(MAP_KEY_SHAPE);
			String theCoords = getCoordinatesForShape(theShape);
			
			out.beginBeginTag("area");
			out.writeAttribute("shape", "poly");
			out.writeAttribute("coords", theCoords);
			// Each of these attributes is written only when the entry holds a non-empty value
			// under that attribute name.
			writeAttribute(out, "href", theData);
			writeAttribute(out, "onclick", theData);
			if (!suppressAltTexts()) {
				writeAttribute(out, "alt", theData);
			}
			out.endEmptyTag();
		}
		out.endTag("map");
    }

	/**
	 * If "suppressAltTexts" is set to "true", the "alt" texts for the map
	 * tags are suppressed.
	 */
	@SuppressWarnings("nls")
	private static boolean suppressAltTexts() {
		// The configuration is read only on the first call; a missing property counts as false.
		if (suppressAltTexts == null) {
			String theSuppress = Configuration.getConfiguration(ImageMapGenerator.class).getProperties().getProperty(SUPPRESS_ALT_TEXTS);
			suppressAltTexts = "true".equalsIgnoreCase(theSuppress);
		}
		return suppressAltTexts.booleanValue();
	}
    
    private static void writeAttribute(final TagWriter out, final String anAttribute, final Map someData) throws IOException {
        String theValue = (String) someData.get(anAttribute);
        if (!StringServices.isEmpty(theValue)) {
			out.writeAttribute(anAttribute, theValue);
		}
    }
    
	/**
	 * Polygons become x,y pairs joined by commas, with the trailing comma cut off; for example,
	 * points (0,0), (10,0), (5,8) give "0,0,10,0,5,8". A MapableShape supplies its own text, and
	 * any other shape, or null, gives an empty string.
	 */
	private static String getCoordinatesForShape(Shape aShape) {
		StringBuffer theSB = new StringBuffer();
		if (aShape instanceof Polygon) {
			Polygon thePolygon = (Polygon) aShape;
			for (int i = 0; i < thePolygon.npoints; i++) {
				theSB.append(thePolygon.xpoints[i]);
				theSB.append(",");
				theSB.append(thePolygon.ypoints[i]);
				theSB.append(",");
			}
			theSB.setLength(theSB.length() - 1);
		} else if (aShape instanceof MapableShape) {
			return ((MapableShape)aShape).extractCoords();
		}
		return theSB.toString();
	}
    
    public static Map getShapeEntry(final Shape aShape, final String aHRef, final String anOnClick, final String anAlt) {
        // Only the shape is required; a null href, onclick or alt leaves that key out, so writeMap
        // skips the attribute.
        if (aShape == null) {
            throw new IllegalArgumentException("The shape must not be null.");
        }
        final Map theResult = new HashMap();
        theResult.put(MAP_KEY_SHAPE, aShape);
        if (aHRef != null) {
			theResult.put("href", aHRef);
		}
        if (anOnClick != null) {
			theResult.put("onclick", anOnClick);
		}
        if (anAlt != null) {
			theResult.put("alt", anAlt);
		}
        return theResult;
    }
    
}
