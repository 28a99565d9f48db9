/*
 * A single, lazily created pool of five threads that runs the tasks added to it. Core and maximum
 * sizes are equal and the queue is unbounded, so tasks beyond five wait in a priority queue.
 */
package com.evrovel.fengzhan.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared worker pool; waiting tasks are taken in RunWithPriority order.
 */
public class MyThreadPool {
    private static final int THREADS = 5;
    private static volatile MyThreadPool instance;
    private final ThreadPoolExecutor executor;

    private MyThreadPool() {
        // With no comparator, the PriorityBlockingQueue orders waiting tasks through compareTo, so
        // tasks that get queued must be Comparable, as RunWithPriority is.
        executor = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    public static MyThreadPool getInstance() {
        // The volatile field plus a second check inside the lock means only one pool is built,
        // even when threads race on first use.
        if (instance == null) {
            synchronized (MyThreadPool.class) {
                if (instance == null) {
                    instance = new MyThreadPool();
                }
            }
        }
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
