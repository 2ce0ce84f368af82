// Stand-in for the host platform's class com.cyrarix.util.sched.Scheduler: runs tasks when they are due.
package com.cyrarix.util.sched;

import com.cyrarix.basic.Logger;
import com.cyrarix.util.sched.task.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A timer running each added {@link Task} once at its {@link Task#getNextSchedule() time}, in a
 * background thread.
 */
public final class Scheduler {

	private static final Scheduler INSTANCE = new Scheduler();

	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(job -> {
		Thread thread = new Thread(job, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});

	private final Map<Task, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

	private Scheduler() {
	}

	public static Scheduler getSchedulerInstance() {
		return INSTANCE;
	}

	/**
	 * Plans the task for its time; a task already planned is planned anew.
	 */
	public void addTask(Task task) {
		long delay = Math.max(0, task.getNextSchedule() - System.currentTimeMillis());
		ScheduledFuture<?> former = tasks.put(task, timer.schedule(() -> run(task), delay, TimeUnit.MILLISECONDS));
		if (former != null) {
			former.cancel(false);
		}
	}

	/**
	 * Takes the task off the plan; a task not planned is ignored.
	 */
	public void removeTask(Task task) {
		ScheduledFuture<?> future = tasks.remove(task);
		if (future != null) {
			future.cancel(false);
		}
	}

	private void run(Task task) {
		tasks.remove(task);
		try {
			task.run();
		} catch (RuntimeException ex) {
			Logger.error("Task " + task + " failed.", ex, Scheduler.class);
		}
	}
}
