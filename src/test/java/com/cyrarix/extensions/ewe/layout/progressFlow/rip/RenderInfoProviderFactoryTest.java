/*
 * Asks the shared factory for the provider of the section "Task" and checks five keys. They are
 * height 60, a bold 12-point font, red text, indent 25 and no goto command.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow.rip;

import static org.junit.Assert.assertEquals;

import com.cyrarix.extensions.ewe.layout.progressFlow.RenderInfoProvider;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * Tests {@link RenderInfoProviderFactory} with the sections of the test configuration.
 */
public class RenderInfoProviderFactoryTest {

	@Test
	public void configuredValuesWinOverDefaults() {
		RenderInfoProvider rip = RenderInfoProviderFactory.getInstance().getRenderInfoProvider("Task");
		// A delta of 0 demands exact float equality.
		assertEquals(60F, rip.getAsFloat(RenderInfoProvider.PHASE_HEIGHT), 0F);
		assertEquals(new Font(null, Font.BOLD, 12), rip.get(RenderInfoProvider.PHASE_TEXT_FONT));
		assertEquals(Color.RED, rip.get(RenderInfoProvider.PHASE_TEXT_COLOR));
		assertEquals(25F, rip.getAsFloat(RenderInfoProvider.PHASE_INDENT), 0F);
		assertEquals(null, rip.get(RenderInfoProvider.PHASE_GOTO_COMMAND));
	}
}
