/*
 * Gives the program one shared background thread for delayed tasks: callers hand it a runnable and
 * a delay, and it runs each one when it falls due.
 */
package com.obvaren.gespage.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work (the Cocad replies) off the UI thread, one at a time in order.
 */
public class ScheduledExecutorManager {
    /**
     * With a single worker thread, scheduled tasks never overlap and run in the order they fall
     * due.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ScheduledExecutorManager");
            // Daemon, so a pending task never keeps the JVM from exiting.
            t.setDaemon(true);
            return t;
        }
    });

    private ScheduledExecutorManager() {
    }

    private static class ScheduledExecutorManagerHolder {
        private static final ScheduledExecutorManager instance = new ScheduledExecutorManager();
    }

    public static ScheduledExecutorManager getInstance() {
        return ScheduledExecutorManagerHolder.instance;
    }

    public void startScheduledExecutor(Runnable runnable, long delay, TimeUnit unit) {
        executor.schedule(runnable, delay, unit);
    }
}
