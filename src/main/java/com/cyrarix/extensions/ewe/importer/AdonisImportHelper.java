package com.cyrarix.extensions.ewe.importer;

import java.awt.Point;

/**
 * Holds the graph data imported for workflow activities.
 */
public class AdonisImportHelper {

	private AdonisImportHelper() {
	}

	/**
	 * The rectangle of an activity in the workflow image, given by two opposite corners. The
	 * activity id is the key under which callers keep it.
	 */
	public static class IdCoord {

		public final Point p1;

		public final Point p2;

		public IdCoord(String anActivityId, int aX1, int aY1, int aX2, int aY2) {
			p1 = new Point(aX1, aY1);
			p2 = new Point(aX2, aY2);
		}
	}
}
