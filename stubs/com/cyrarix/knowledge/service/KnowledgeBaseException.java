// Stand-in for the host platform's class com.cyrarix.knowledge.service.KnowledgeBaseException.
package com.cyrarix.knowledge.service;

/**
 * Thrown when the knowledge base cannot complete a commit.
 */
public class KnowledgeBaseException extends Exception {

	public KnowledgeBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
