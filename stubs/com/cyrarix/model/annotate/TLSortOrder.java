// Stand-in for the host platform's annotation com.cyrarix.model.annotate.TLSortOrder: the place of an attribute.
package com.cyrarix.model.annotate;

/**
 * Annotation of an attribute giving its place when attributes are listed, lower first.
 */
public class TLSortOrder {

	private final double value;

	public TLSortOrder(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
