// Stand-in for the host platform's interface com.cyrarix.knowledge.service.UpdateListener.
package com.cyrarix.knowledge.service;

/**
 * Told about each commit of a {@link KnowledgeBase}.
 */
public interface UpdateListener {

	void notifyUpdate(KnowledgeBase sender, UpdateEvent event);
}
