/*
 * Checks that EWEVersion.main prints "EWE" followed by the project.version system property,
 * compared after trimming.
 */
package com.cyrarix.extensions.ewe;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Tests the version command.
 */
public class EWEVersionTest {

	@Test
	public void printsNameAndBuildVersion() throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The old stream is kept so the finally block restores it even when main throws; otherwise
		// later output would go into the buffer.
		PrintStream out = System.out;
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			EWEVersion.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("EWE " + System.getProperty("project.version"), buffer.toString("UTF-8").trim());
	}
}
