package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.I18NConstantsBase;
import com.cyrarix.layout.ResPrefix;

/**
 * {@link I18NConstants} of the EWE wrappers.
 */
public class I18NConstants extends I18NConstantsBase {

	/**
	 * Prefix of the names of the process states, followed by the state code "0".."3".
	 */
	public static ResPrefix PROCESS_STATES = ResPrefix.legacyString("ewe.processState");

	/**
	 * Error: the sub process (name, workflow id) could not be created.
	 */
	public static ResKey ERROR_CREATE_SUB_PROCESS;

	/**
	 * Error: a reference of a workflow instance does not fit the schema.
	 */
	public static ResKey ERROR_INVALID_SCHEMA;

	static {
		initConstants(I18NConstants.class);
	}

}
