package com.cyrarix.extensions.ewe.i18n;

/**
 * Implemented by objects whose texts are looked up under a resource key.
 */
public interface I18nAware {

	/**
	 * @return the key of the texts of this object, local to its workflow.
	 */
	String getResourceKey();
}
