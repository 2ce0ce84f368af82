/*
 * Declares resource keys for this package's messages; the static block fills these public fields
 * when the class loads.
 */
package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.I18NConstantsBase;

public class I18NConstants extends I18NConstantsBase {

	static {
		initConstants(I18NConstants.class);
	}

	public static ResKey ERROR_UNSUPPORTED_OPERATION;
	public static ResKey ERROR_PREPARE_FAILED;

}
