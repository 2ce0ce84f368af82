package com.cyrarix.extensions.ewe.i18n;

import com.cyrarix.extensions.ewe.model.Activity;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the texts of workflows, activities and transitions from the texts deployed with the
 * workflow definitions. A text is stored per language under the key
 * <code>&lt;workflow resource key&gt;.&lt;local key&gt;.&lt;type&gt;</code>; the local key of an
 * activity is its id, that of the workflow itself the workflow id, and the type is
 * <code>name</code> or <code>description</code>.
 */
public final class ResourceHelper {

	private static final String NAME = "name";

	private static final String DESCRIPTION = "description";

	/** The deployed texts: language, then key, to text. */
	private static final Map<String, Map<String, String>> TEXTS = new ConcurrentHashMap<>();

	private ResourceHelper() {
	}

	/**
	 * @return the prefix of the resource keys of the given workflow version.
	 */
	public static String getResourceKey(String aWorkflowId, String aVersion) {
		return "ewe." + aWorkflowId + "." + aVersion;
	}

	/**
	 * @return the key of a text of the given type for the given local key of a workflow.
	 */
	public static String getKey(String aWorkflowKey, String aLocalKey, String aType) {
		return aWorkflowKey + "." + aLocalKey + "." + (aType == null || aType.isEmpty() ? NAME : aType);
	}

	/**
	 * @return the key of the name for the given local key of a workflow.
	 */
	public static String getNameKeyFor(String aWorkflowKey, String aLocalKey) {
		return getKey(aWorkflowKey, aLocalKey, NAME);
	}

	/**
	 * Makes the given texts of one language available.
	 */
	public static void deploy(String aLanguage, Map<String, String> someTexts) {
		TEXTS.computeIfAbsent(aLanguage, theLanguage -> new ConcurrentHashMap<>()).putAll(someTexts);
	}

	/**
	 * @return the text for the given key in the language of the default locale, or
	 *         <code>null</code>.
	 */
	public static String getText(String aKey) {
		Map<String, String> theTexts = TEXTS.get(Locale.getDefault().getLanguage());
		return theTexts == null ? null : theTexts.get(aKey);
	}

	/**
	 * @return the name of the given activity, or of the workflow when the activity is
	 *         <code>null</code>; the id if there is no name.
	 */
	public static String getNameFor(EWEWorkflow aWorkflow, Activity anActivity) {
		return getTextFor(aWorkflow, anActivity, NAME);
	}

	/**
	 * @return the description of the given activity, or of the workflow when the activity is
	 *         <code>null</code>; the id if there is no description.
	 */
	public static String getDescriptionFor(EWEWorkflow aWorkflow, Activity anActivity) {
		return getTextFor(aWorkflow, anActivity, DESCRIPTION);
	}

	private static String getTextFor(EWEWorkflow aWorkflow, Activity anActivity, String aType) {
		String theId = anActivity == null ? aWorkflow.getId() : anActivity.getId();
		String theText = getText(getKey(aWorkflow.getResourceKey(), theId, aType));
		return theText == null ? theId : theText;
	}
}
