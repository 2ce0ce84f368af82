// Stand-in for the host platform's class com.cyrarix.knowledge.service.KnowledgeBaseFactory.
package com.cyrarix.knowledge.service;

/**
 * Gives the knowledge base of the application.
 */
public final class KnowledgeBaseFactory {

	private static final KnowledgeBaseFactory INSTANCE = new KnowledgeBaseFactory();

	private final KnowledgeBase defaultKnowledgeBase = new KnowledgeBase("default");

	private KnowledgeBaseFactory() {
	}

	public static KnowledgeBaseFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The knowledge base working on the connection pool "default".
	 */
	public KnowledgeBase getDefaultKnowledgeBase() {
		return defaultKnowledgeBase;
	}
}
