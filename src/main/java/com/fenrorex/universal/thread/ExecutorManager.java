/*
 * One shared instance lazily creates and hands out the library's thread pools, with every getter
 * locked on that instance. A getter builds a new pool when none is held or the held one has been
 * shut down. Common pools are cached by thread count. The translate and record pools have one
 * thread each and a shutdown method that drops them. The timer has no shutdown method here.
 */
package com.fenrorex.universal.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The library's thread pools: common pools by size, the translate and record pools (rebuilt on the
 * next get after a shutdown) and the timer.
 */
public final class ExecutorManager {
    private static final ExecutorManager INSTANCE = new ExecutorManager();
    private static final int COMMON_THREADS = 2;

    /**
     * Only read and written inside the synchronized getCommonThread.
     */
    private final java.util.Map<Integer, ThreadPoolExecutor> commonThreads = new java.util.HashMap<>();
    private ThreadPoolExecutor translateThread;
    private ThreadPoolExecutor recordThread;
    private ScheduledExecutorService timerThread;

    private ExecutorManager() {
    }

    public static ExecutorManager build() {
        return INSTANCE;
    }

    public ThreadPoolExecutor getCommonThread() {
        return getCommonThread(COMMON_THREADS);
    }

    /** A pool of {@code threads} threads, one per size, shared by all callers asking for that size. */
    public synchronized ThreadPoolExecutor getCommonThread(int threads) {
        ThreadPoolExecutor executor = commonThreads.get(threads);
        // For example, getCommonThread(4) twice returns the same executor; once a caller shuts it
        // down, the next call builds a new "common4-" pool and replaces the map entry.
        if (executor == null || executor.isShutdown()) {
            executor = newPool(threads, "common" + threads + "-");
            commonThreads.put(threads, executor);
        }
        return executor;
    }

    public synchronized ThreadPoolExecutor getTranslateThread() {
        if (translateThread == null || translateThread.isShutdown()) {
            translateThread = newPool(1, "translate");
        }
        return translateThread;
    }

    public synchronized void shutdownTranslateThread() {
        if (translateThread != null) {
            // shutdownNow interrupts running tasks and discards queued ones, and clearing the
            // field makes the next getTranslateThread build a fresh pool.
            translateThread.shutdownNow();
            translateThread = null;
        }
    }

    public synchronized ThreadPoolExecutor getRecordThread() {
        if (recordThread == null || recordThread.isShutdown()) {
            recordThread = newPool(1, "record");
        }
        return recordThread;
    }

    public synchronized void shutdownRecordThread() {
        if (recordThread != null) {
            recordThread.shutdownNow();
            recordThread = null;
        }
    }

    public synchronized ScheduledExecutorService getTimerThread() {
        if (timerThread == null || timerThread.isShutdown()) {
            timerThread = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("timer"));
        }
        return timerThread;
    }

    private static ThreadPoolExecutor newPool(int threads, String name) {
        // With the core size equal to the maximum and an unbounded queue, the pool never exceeds
        // threads: extra tasks wait in the queue, and the 60-second keep-alive never ends a core
        // thread.
        return new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }
}
