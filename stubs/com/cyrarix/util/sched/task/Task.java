// Stand-in for the host platform's interface com.cyrarix.util.sched.task.Task: a job for the scheduler.
package com.cyrarix.util.sched.task;

/**
 * A job the {@link com.cyrarix.util.sched.Scheduler} runs once when it is due.
 */
public interface Task extends Runnable {

	/**
	 * The time (milliseconds since the epoch) the task is due.
	 */
	long getNextSchedule();
}
