package com.cyrarix.extensions.ewe.util;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.I18NConstantsBase;

/**
 * {@link I18NConstants} of the EWE utilities.
 */
public class I18NConstants extends I18NConstantsBase {

	/**
	 * Name of the filter of a single process.
	 */
	public static ResKey FILTER_NEW_TICKET;

	/**
	 * Name of a filter set up by hand.
	 */
	public static ResKey FILTER_MANUAL;

	static {
		initConstants(I18NConstants.class);
	}

}
