package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.thread.ThreadContext;
import com.cyrarix.basic.util.Computation;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.service.Transaction;

import java.util.Collection;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Queue and background worker executing automatic activities through
 * {@link EWEDriver#executeAutoActivity(WorklistEntry)}, each in the system context and its own
 * knowledge base transaction.
 */
public class AutoExecutor {

	/**
	 * Why an entry is queued again.
	 */
	public enum ReaddReason {
		/** The performer asked for a retry. */
		PERFORMER_RESULT_RETRY
	}

	/**
	 * Delay in milliseconds before a re-added entry is executed again.
	 */
	public static final long RETRY_DELAY = 10000;

	private final EWEDriver driver;

	private final DelayQueue<Item> queue = new DelayQueue<>();

	private Thread worker;

	private boolean suspended;

	private boolean terminated;

	/**
	 * Creates an executor for the given driver; nothing runs before {@link #start()}.
	 */
	public AutoExecutor(EWEDriver aDriver) {
		driver = aDriver;
	}

	/**
	 * Starts the worker and queues the pending automatic activities of all active processes.
	 */
	public synchronized void start() {
		if (worker != null) {
			return;
		}
		for (WorkflowProcess theProcess : EWEDriver.getProcessContext().getActiveWorkflowProcesses()) {
			driver.triggerAutoExecutor(theProcess);
		}
		worker = new Thread(this::work, "EWE auto executor");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Queues the given entries for immediate execution.
	 */
	public void add(Collection<WorklistEntry> someEntries) {
		for (WorklistEntry theEntry : someEntries) {
			queue.add(new Item(theEntry, 0));
		}
	}

	/**
	 * Queues the given entry again, to be executed after {@link #RETRY_DELAY}.
	 */
	public void readd(WorklistEntry anEntry, ReaddReason aReason) {
		Logger.info("Re-adding " + anEntry.getWorkflowProcessActivity() + " (" + aReason + ")", this);
		queue.add(new Item(anEntry, RETRY_DELAY));
	}

	/**
	 * Stops taking entries until {@link #resumeAutoExecution()}.
	 */
	public synchronized void suspendAutoExecution() {
		suspended = true;
	}

	/**
	 * Continues taking entries.
	 */
	public synchronized void resumeAutoExecution() {
		suspended = false;
		notifyAll();
	}

	/**
	 * Stops the worker; queued entries are dropped.
	 */
	public synchronized void terminate() {
		terminated = true;
		queue.clear();
		if (worker != null) {
			worker.interrupt();
		}
		notifyAll();
	}

	private void work() {
		try {
			while (true) {
				Item theItem = queue.take();
				synchronized (this) {
					while (suspended && !terminated) {
						wait();
					}
					if (terminated) {
						return;
					}
				}
				ThreadContext.inSystemContext(AutoExecutor.class, new Computation<Void>() {
					@Override
					public Void run() {
						execute(theItem.entry);
						return null;
					}
				});
			}
		} catch (InterruptedException ex) {
			// terminated
		}
	}

	/**
	 * Executes the given entry in a transaction that is committed on success and rolled back on
	 * failure.
	 */
	void execute(WorklistEntry anEntry) {
		Transaction theTX = PersistencyLayer.getKnowledgeBase().beginTransaction();
		try {
			driver.executeAutoActivity(anEntry);
			theTX.commit();
		} catch (Exception ex) {
			Logger.error("Automatic execution of " + anEntry.getWorkflowProcessActivity() + " failed.", ex, this);
			theTX.rollback();
		}
	}

	private static final class Item implements Delayed {

		final WorklistEntry entry;

		final long due;

		Item(WorklistEntry anEntry, long aDelay) {
			entry = anEntry;
			due = System.currentTimeMillis() + aDelay;
		}

		@Override
		public long getDelay(TimeUnit aUnit) {
			return aUnit.convert(due - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

		@Override
		public int compareTo(Delayed anOther) {
			return Long.compare(due, ((Item) anOther).due);
		}

	}

}
