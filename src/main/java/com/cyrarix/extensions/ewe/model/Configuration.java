package com.cyrarix.extensions.ewe.model;

import java.util.Map;

/**
 * The configurations of a workflow version, as given by the <code>configs</code> elements of its
 * definition.
 */
public interface Configuration {

	/**
	 * @return the configuration of the workflow itself, never <code>null</code>.
	 */
	Map<String, String> getConfig();

	/**
	 * @return the configuration of the given activity, never <code>null</code>.
	 */
	Map<String, String> getActivityConfig(String anActivityId);

	/**
	 * @return the configuration of the given actor, or <code>null</code> if it has none.
	 */
	Map<String, String> getActorConfig(String anActorId);
}
