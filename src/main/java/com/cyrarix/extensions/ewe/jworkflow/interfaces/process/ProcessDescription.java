package com.cyrarix.extensions.ewe.jworkflow.interfaces.process;

/**
 * Description of a process based on its {@link ProcessTrace}.
 */
public class ProcessDescription {

	private final ProcessTrace trace;

	public ProcessDescription(ProcessTrace aTrace) {
		trace = aTrace;
	}
}
