// Stand-in for the host platform's class com.cyrarix.knowledge.gui.layout.webfolder.WebFolderAware: an object with a folder of documents.
package com.cyrarix.knowledge.gui.layout.webfolder;

import com.cyrarix.knowledge.wrap.WebFolder;

/**
 * An object with a folder of attached documents.
 */
public interface WebFolderAware {

	/**
	 * The folder of this object, <code>null</code> if it has none.
	 */
	WebFolder getWebFolder();
}
