package com.cyrarix.extensions.ewe.exception;

/**
 * Thrown when a workflow definition with an existing id and version is created again.
 */
public class DuplicateWorkflowVersionException extends EWEException {

	public DuplicateWorkflowVersionException() {
		super("A workflow with this id and version already exists.");
	}
}
