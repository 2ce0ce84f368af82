// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.WebFolder: a folder of documents.
package com.cyrarix.knowledge.wrap;

import com.cyrarix.knowledge.objects.KnowledgeObject;

/**
 * A folder, made by {@link WebFolderFactory}.
 */
public class WebFolder extends Wrapper {

	/**
	 * Type of the knowledge objects of folders.
	 */
	public static final String OBJECT_NAME = "WebFolder";

	public WebFolder(KnowledgeObject handle) {
		super(handle);
	}
}
