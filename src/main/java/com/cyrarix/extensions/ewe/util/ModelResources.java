package com.cyrarix.extensions.ewe.util;

import com.cyrarix.extensions.ewe.i18n.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The texts of a workflow definition per language, as given by its <code>resources</code>
 * element.
 */
public class ModelResources {

	/** The entries as language, key, type and text. */
	private final List<String[]> entries = new ArrayList<>();

	/**
	 * Adds a text.
	 * 
	 * @param aLanguage
	 *        the language of the text
	 * @param aKey
	 *        the id of the activity or workflow, or another key local to the workflow
	 * @param aType
	 *        the kind of text, <code>name</code> (the default) or <code>description</code>
	 * @param aValue
	 *        the text
	 */
	public void add(String aLanguage, String aKey, String aType, String aValue) {
		entries.add(new String[] { aLanguage, aKey, aType, aValue });
	}

	/**
	 * Makes the texts available to {@link ResourceHelper} for the given workflow version.
	 */
	public void deploy(String aWorkflowId, String aVersion) {
		String thePrefix = ResourceHelper.getResourceKey(aWorkflowId, aVersion);
		Map<String, Map<String, String>> theTexts = new HashMap<>();
		for (String[] theEntry : entries) {
			theTexts.computeIfAbsent(theEntry[0], theLanguage -> new HashMap<>())
				.put(ResourceHelper.getKey(thePrefix, theEntry[1], theEntry[2]), theEntry[3]);
		}
		theTexts.forEach(ResourceHelper::deploy);
	}
}
