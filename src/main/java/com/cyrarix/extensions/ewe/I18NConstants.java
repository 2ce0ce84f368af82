package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.I18NConstantsBase;

/**
 * {@link I18NConstants} for the EWE integration
 */
public class I18NConstants extends I18NConstantsBase {

	public static ResKey EWE_DISABLED;
	
	/**
	 * Errormessage: An error occurred while uploading a workflow.
	 */
	public static ResKey ERROR_UPLOAD_FAILED = legacyKey("ewe.errormessage.upload.exception");

	/**
	 * Errormessage: Invalid file extension; upload only supports TopLogic workflow files.
	 */
	public static ResKey ERROR_INVALID_WORKFLOW_FILE_EXTENSION =
		legacyKey("ewe.errormessage.upload.invalidWorkflowFileExtension");

	static {
		// Runs after the field initializers above, so the legacyKey values are already assigned
		// when initConstants is called.
		initConstants(I18NConstants.class);
	}

	
}
