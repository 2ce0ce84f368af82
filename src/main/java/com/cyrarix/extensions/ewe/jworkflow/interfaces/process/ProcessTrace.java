package com.cyrarix.extensions.ewe.jworkflow.interfaces.process;

import com.cyrarix.basic.TLID;

import java.util.Map;

/**
 * The history of one process: its activity runs keyed by their (unique) creation time.
 */
public class ProcessTrace {

	private final TLID processId;

	private Map<Long, ProcessDescriptionEntry> trace;

	public ProcessTrace(TLID aProcessId) {
		processId = aProcessId;
	}

	public void setTrace(Map<Long, ProcessDescriptionEntry> aTrace) {
		trace = aTrace;
	}

}
