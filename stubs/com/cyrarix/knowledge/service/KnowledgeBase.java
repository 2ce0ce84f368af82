// Stand-in for the host platform's class com.cyrarix.knowledge.service.KnowledgeBase: the object store, in memory.
package com.cyrarix.knowledge.service;

import com.cyrarix.basic.LongID;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.basic.sql.ConnectionPoolRegistry;
import com.cyrarix.dob.identifier.ObjectKey;
import com.cyrarix.knowledge.objects.KnowledgeAssociation;
import com.cyrarix.knowledge.objects.KnowledgeItem;
import com.cyrarix.knowledge.objects.KnowledgeObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Knowledge objects and associations in memory. All changes of a thread belong to its current
 * transaction (begun by {@link #beginTransaction()}, else opened by the first change): its commit
 * runs every registered {@link Committable}'s prepareDelete, prepare, commit and complete with one
 * {@link CommitContext}, whose connection is committed after the committables, and then tells
 * the {@link UpdateListener}s; its rollback rolls back the committables, the connection and the
 * changed objects.
 */
public class KnowledgeBase implements CommitHandler {

	private static final Object ABSENT = new Object();

	private final String connectionPool;

	private final AtomicLong lastId = new AtomicLong();

	private final Map<TLID, KnowledgeItem> items = new LinkedHashMap<>();

	private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();

	private final ThreadLocal<Changes> current = new ThreadLocal<>();

	public KnowledgeBase(String connectionPool) {
		this.connectionPool = connectionPool;
	}

	/**
	 * Begins a transaction of the current thread; within an open one it joins that.
	 */
	public Transaction beginTransaction() {
		Changes changes = changes();
		boolean outermost = !changes.inTransaction;
		changes.inTransaction = true;
		return new Transaction(this, changes, outermost);
	}

	/**
	 * Commits the current thread's transaction.
	 * 
	 * @return Whether the commit succeeded; on failure all is rolled back.
	 */
	public boolean commit() {
		Changes changes = current.get();
		try {
			if (changes != null) {
				commitChanges(changes);
			}
			return true;
		} catch (KnowledgeBaseException ex) {
			Logger.error("Commit failed.", ex, KnowledgeBase.class);
			return false;
		}
	}

	/**
	 * Rolls back the current thread's transaction.
	 */
	public void rollback() {
		Changes changes = current.get();
		if (changes != null) {
			rollbackChanges(changes);
		}
	}

	CommitContext getCurrentContext() {
		Changes changes = current.get();
		return changes == null ? null : changes.context;
	}

	CommitContext createCommitContext() {
		return changes().context;
	}

	@Override
	public void addCommittable(Committable committable) {
		Changes changes = changes();
		for (Committable known : changes.committables) {
			if (known == committable) {
				return;
			}
		}
		changes.committables.add(committable);
	}

	public void addUpdateListener(UpdateListener listener) {
		listeners.add(listener);
	}

	public void removeUpdateListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A new id.
	 */
	public TLID createID() {
		return new LongID(lastId.incrementAndGet());
	}

	/**
	 * Creates an object of the given type in the current transaction.
	 */
	public KnowledgeObject createKnowledgeObject(String typeName) {
		return add(new KnowledgeObject(this, typeName, createID()));
	}

	/**
	 * Creates a link of the given type in the current transaction.
	 */
	public KnowledgeAssociation createAssociation(KnowledgeObject source, KnowledgeObject destination, String typeName) {
		return add(new KnowledgeAssociation(this, typeName, createID(), source, destination));
	}

	private <T extends KnowledgeItem> T add(T item) {
		synchronized (this) {
			items.put(item.getObjectName(), item);
		}
		changes().created.add(item);
		return item;
	}

	/**
	 * Deletes the item, and the links of an object, in the current transaction.
	 */
	public void deleteKnowledgeItem(KnowledgeItem item) {
		if (item instanceof KnowledgeObject) {
			KnowledgeObject object = (KnowledgeObject) item;
			for (KnowledgeAssociation link : getAssociations(object, null, true)) {
				deleteKnowledgeItem(link);
			}
			for (KnowledgeAssociation link : getAssociations(object, null, false)) {
				deleteKnowledgeItem(link);
			}
		}
		synchronized (this) {
			items.remove(item.getObjectName());
		}
		Changes changes = changes();
		if (!changes.created.remove(item)) {
			changes.deleted.add(item);
		}
	}

	/**
	 * The object of the given id if it has the given type or one below it, else <code>null</code>.
	 */
	public synchronized KnowledgeObject getKnowledgeObject(String typeName, TLID id) {
		KnowledgeItem item = items.get(id);
		return item instanceof KnowledgeObject && item.isInstanceOf(typeName) ? (KnowledgeObject) item : null;
	}

	/**
	 * All objects of the given type and the types below it.
	 */
	public synchronized Collection<KnowledgeObject> getAllKnowledgeObjects(String typeName) {
		List<KnowledgeObject> result = new ArrayList<>();
		for (KnowledgeItem item : items.values()) {
			if (item instanceof KnowledgeObject && item.isInstanceOf(typeName)) {
				result.add((KnowledgeObject) item);
			}
		}
		return result;
	}

	/**
	 * The links of the given type (any for <code>null</code>) from or to the object.
	 */
	public synchronized Collection<KnowledgeAssociation> getAssociations(KnowledgeObject object, String typeName, boolean outgoing) {
		List<KnowledgeAssociation> result = new ArrayList<>();
		for (KnowledgeItem item : items.values()) {
			if (item instanceof KnowledgeAssociation && (typeName == null || item.isInstanceOf(typeName))) {
				KnowledgeAssociation link = (KnowledgeAssociation) item;
				if ((outgoing ? link.getSourceObject() : link.getDestinationObject()) == object) {
					result.add(link);
				}
			}
		}
		return result;
	}

	synchronized KnowledgeItem resolveObjectKey(ObjectKey key) {
		for (KnowledgeItem item : items.values()) {
			if (item.tId().equals(key)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Notes a change of the object in the current transaction.
	 */
	public void touch(KnowledgeObject object) {
		Changes changes = changes();
		if (!changes.created.contains(object)) {
			changes.updated.computeIfAbsent(object, o -> new HashMap<>());
		}
	}

	/**
	 * Notes an attribute change with the former value, for {@link #rollback()}.
	 */
	public void noteUpdate(KnowledgeObject object, String attribute, boolean had, Object former) {
		touch(object);
		Map<String, Object> formerValues = changes().updated.get(object);
		if (formerValues != null) {
			formerValues.putIfAbsent(attribute, had ? former : ABSENT);
		}
	}

	private Changes changes() {
		Changes changes = current.get();
		if (changes == null) {
			changes = new Changes(new CommitContext(ConnectionPoolRegistry.getConnectionPool(connectionPool)));
			current.set(changes);
		}
		return changes;
	}

	void commitChanges(Changes changes) throws KnowledgeBaseException {
		if (changes.ended) {
			return;
		}
		CommitContext context = changes.context;
		List<Committable> committables = changes.committables;
		boolean ok = true;
		Exception problem = null;
		try {
			for (int i = 0; ok && i < committables.size(); i++) {
				ok = committables.get(i).prepareDelete(context) && committables.get(i).prepare(context);
			}
			for (int i = 0; ok && i < committables.size(); i++) {
				ok = committables.get(i).commit(context);
			}
			if (ok) {
				context.commit();
			}
		} catch (SQLException | RuntimeException ex) {
			ok = false;
			problem = ex;
		}
		if (!ok) {
			rollbackChanges(changes);
			throw new KnowledgeBaseException("Commit failed.", problem);
		}
		end(changes);
		for (Committable committable : committables) {
			try {
				committable.complete(context);
			} catch (RuntimeException ex) {
				Logger.error("Completing a commit failed.", ex, KnowledgeBase.class);
			}
		}
		Set<ObjectKey> created = new LinkedHashSet<>();
		for (KnowledgeItem item : changes.created) {
			created.add(item.tId());
		}
		Set<ObjectKey> updated = new LinkedHashSet<>();
		for (KnowledgeObject object : changes.updated.keySet()) {
			if (!changes.deleted.contains(object)) {
				updated.add(object.tId());
			}
		}
		UpdateEvent event = new UpdateEvent(created, updated, false);
		for (UpdateListener listener : listeners) {
			try {
				listener.notifyUpdate(this, event);
			} catch (RuntimeException ex) {
				Logger.error("Update listener failed.", ex, KnowledgeBase.class);
			}
		}
	}

	void rollbackChanges(Changes changes) {
		if (changes.ended) {
			return;
		}
		end(changes);
		for (Committable committable : changes.committables) {
			try {
				committable.rollback(changes.context);
			} catch (RuntimeException ex) {
				Logger.error("Rollback failed.", ex, KnowledgeBase.class);
			}
		}
		changes.context.rollback();
		for (Map.Entry<KnowledgeObject, Map<String, Object>> entry : changes.updated.entrySet()) {
			for (Map.Entry<String, Object> former : entry.getValue().entrySet()) {
				Object value = former.getValue();
				entry.getKey().restoreAttributeValue(former.getKey(), value != ABSENT, value);
			}
		}
		synchronized (this) {
			for (KnowledgeItem item : changes.created) {
				items.remove(item.getObjectName());
			}
			for (KnowledgeItem item : changes.deleted) {
				items.put(item.getObjectName(), item);
			}
		}
	}

	private void end(Changes changes) {
		changes.ended = true;
		if (current.get() == changes) {
			current.remove();
		}
	}

	/**
	 * The work of one transaction.
	 */
	static final class Changes {

		final CommitContext context;

		final List<Committable> committables = new ArrayList<>();

		final Set<KnowledgeItem> created = new LinkedHashSet<>();

		final Set<KnowledgeItem> deleted = new LinkedHashSet<>();

		final Map<KnowledgeObject, Map<String, Object>> updated = new LinkedHashMap<>();

		boolean inTransaction;

		boolean ended;

		Changes(CommitContext context) {
			this.context = context;
		}
	}
}
