package com.evrovel.fengzhan.utils;

/**
 * A task for MyThreadPool; a smaller priority runs first (callers pass the current time, so
 * waiting tasks run in the order they were queued).
 */
public class RunWithPriority implements Runnable, Comparable<RunWithPriority> {

    /**
     * The work of a task.
     */
    public interface JudgeRunnable extends Runnable {
        void run();
    }

    private final long priority;
    private final Runnable task;

    public RunWithPriority(long priority, Runnable task) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public int compareTo(RunWithPriority other) {
        return Long.compare(priority, other.priority);
    }
}
