// Stand-in for the host platform's enum com.cyrarix.model.annotate.Visibility: how an attribute is shown.
package com.cyrarix.model.annotate;

/**
 * How an attribute is shown in forms; an annotation of the attribute.
 */
public enum Visibility {

	EDITABLE, READ_ONLY, HIDDEN;
}
