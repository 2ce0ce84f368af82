/*
 * Starts every dependency of the EWE driver module, then checks that starting the driver itself
 * fails with a ModuleException whose cause is a ConfigurationError carrying the EWE_DISABLED key,
 * and that no driver instance is left afterwards.
 */
package com.cyrarix.extensions.ewe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyrarix.basic.ConfigurationError;
import com.cyrarix.basic.module.BasicRuntimeModule;
import com.cyrarix.basic.module.ModuleException;

import org.junit.Test;

/**
 * Tests the host start of {@link EWEDriver.Module}: the licence check refuses it.
 */
public class EWEDriverTest {

	@Test
	public void startAfterDependenciesIsRefusedByLicenceCheck() throws Exception {
		// Dependencies are started first so the failure can only come from the driver's own
		// startup.
		for (Class<? extends BasicRuntimeModule<?>> theDependency : EWEDriver.Module.INSTANCE.getDependencies()) {
			BasicRuntimeModule.getModule(theDependency).startUp();
		}
		try {
			EWEDriver.Module.INSTANCE.startUp();
			fail("The driver started without a licence.");
		} catch (ModuleException ex) {
			assertEquals(ConfigurationError.class, ex.getCause().getClass());
			// The error message is expected to be the string form of the resource key.
			assertEquals(String.valueOf(I18NConstants.EWE_DISABLED), ex.getCause().getMessage());
		}
		assertNull(EWEDriver.getInstance());
	}
}
