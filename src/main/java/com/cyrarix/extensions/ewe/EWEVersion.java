package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.AbstractVersion;

/**
 * Version information of the EWE extension; main prints it to standard output.
 */
public class EWEVersion extends AbstractVersion {

	/**
	 * Singleton {@link EWEVersion} instance.
	 */
	public static final EWEVersion INSTANCE = new EWEVersion();
	
	/** 
	 * Creates a new EWEVersion.
	 */
	private EWEVersion() {
		super();
	}
	
	/**
	 * Runs of a commandline to print the version information.
	 */
	public static void main(String[] args) {
		INSTANCE.printVersions(System.out);
	}
}
