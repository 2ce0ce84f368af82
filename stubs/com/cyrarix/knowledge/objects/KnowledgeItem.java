// Stand-in for the host platform's class com.cyrarix.knowledge.objects.KnowledgeItem: an object of the knowledge base.
package com.cyrarix.knowledge.objects;

import com.cyrarix.basic.TLID;
import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.identifier.ObjectKey;
import com.cyrarix.knowledge.service.KnowledgeBase;

/**
 * An object stored in a {@link KnowledgeBase}, identified by its type and id.
 */
public abstract class KnowledgeItem {

	private final KnowledgeBase knowledgeBase;

	private final ObjectKey key;

	private final TLID name;

	private final String typeName;

	protected KnowledgeItem(KnowledgeBase knowledgeBase, String typeName, TLID name) {
		this.knowledgeBase = knowledgeBase;
		this.typeName = typeName;
		this.name = name;
		this.key = new ObjectKey(new Type(typeName), name);
	}

	public KnowledgeBase getKnowledgeBase() {
		return knowledgeBase;
	}

	public ObjectKey tId() {
		return key;
	}

	public TLID getObjectName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Whether the item is of the given type or of a type below it.
	 */
	public boolean isInstanceOf(String aTypeName) {
		return isSubtype(typeName, aTypeName);
	}

	/**
	 * Type names are dotted: "A.B" derives from "A".
	 */
	private static boolean isSubtype(String typeName, String superTypeName) {
		return typeName.equals(superTypeName) || typeName.startsWith(superTypeName + ".");
	}

	@Override
	public String toString() {
		return String.valueOf(key);
	}

	/**
	 * The type of knowledge items of one name.
	 */
	static final class Type implements MetaObject {

		private final String name;

		Type(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public MetaObject copy() {
			return new Type(name);
		}

		@Override
		public boolean isSubtypeOf(String typeName) {
			return isSubtype(name, typeName);
		}
	}
}
