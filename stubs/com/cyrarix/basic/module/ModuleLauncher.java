// Stand-in for the host platform's start of the workflow engine: starts its modules and prints their outcome.
package com.cyrarix.basic.module;

import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.EWEDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts {@link EWEConfiguration.Module} and {@link EWEDriver.Module}, each after its
 * dependencies, prints the outcome of every module and stops the started ones again.
 */
public final class ModuleLauncher {

	private final List<BasicRuntimeModule<?>> started = new ArrayList<>();

	private final List<BasicRuntimeModule<?>> failed = new ArrayList<>();

	private ModuleLauncher() {
	}

	public static void main(String[] args) {
		ModuleLauncher launcher = new ModuleLauncher();
		launcher.start(EWEConfiguration.Module.INSTANCE);
		launcher.start(EWEDriver.Module.INSTANCE);
		launcher.stopAll();
	}

	private boolean start(BasicRuntimeModule<?> module) {
		if (started.contains(module)) {
			return true;
		}
		if (failed.contains(module)) {
			return false;
		}
		String name = module.getImplementation().getSimpleName();
		for (Class<? extends BasicRuntimeModule<?>> dependency : module.getDependencies()) {
			if (!start(BasicRuntimeModule.getModule(dependency))) {
				failed.add(module);
				System.out.println(name + ": not started, dependency " + dependency.getName() + " failed");
				return false;
			}
		}
		try {
			module.startUp();
			started.add(module);
			System.out.println(name + ": started");
			return true;
		} catch (ModuleException ex) {
			failed.add(module);
			System.out.println(name + ": failed: " + (ex.getCause() != null ? ex.getCause() : ex));
			return false;
		}
	}

	private void stopAll() {
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).shutDown();
		}
	}
}
