// Stand-in for the host platform's class com.cyrarix.knowledge.service.UpdateEvent: the changes of one commit.
package com.cyrarix.knowledge.service;

import com.cyrarix.dob.identifier.ObjectKey;

import java.util.Collections;
import java.util.Set;

/**
 * The objects a commit created and updated; remote when the commit came from another node.
 */
public class UpdateEvent {

	private final Set<ObjectKey> created;

	private final Set<ObjectKey> updated;

	private final boolean remote;

	public UpdateEvent(Set<ObjectKey> created, Set<ObjectKey> updated, boolean remote) {
		this.created = Collections.unmodifiableSet(created);
		this.updated = Collections.unmodifiableSet(updated);
		this.remote = remote;
	}

	public boolean isRemote() {
		return remote;
	}

	public Set<ObjectKey> getCreatedObjectKeys() {
		return created;
	}

	public Set<ObjectKey> getUpdatedObjectKeys() {
		return updated;
	}
}
