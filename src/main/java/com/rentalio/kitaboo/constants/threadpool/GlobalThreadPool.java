/*
 * Builds one executor at class load; its fixed number of daemon threads take tasks from an
 * unbounded queue and are named GlobalThreadPool #1, #2 and so on.
 */
package com.rentalio.kitaboo.constants.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One pool for the app's background tasks (book list parsing, logo downloads), kept apart from
 * AsyncTask's own pool so these tasks do not wait behind long downloads.
 */
public class GlobalThreadPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Always 2 to 4 threads: 8 CPUs give min(7, 4) = 4, while 2 CPUs give min(1, 4) = 1, raised to
     * 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GlobalThreadPool #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        // Core and maximum sizes are equal and the queue has no bound, so extra tasks wait instead
        // of adding threads; idle threads, core ones included, end after 30 s.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }
}
