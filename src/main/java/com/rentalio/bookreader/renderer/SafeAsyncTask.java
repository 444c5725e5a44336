/*
 * Runs doInBackground on a shared pool of at most two worker threads and delivers the outcome on
 * the main thread. execute calls onPreExecute on the calling thread, then queues a Job whose
 * priority is read from getPriority once, at that moment. When the job runs, it skips the work if
 * cancel was already called and catches a RuntimeException from doInBackground. It then posts
 * either onCancelled or onPostExecute, chosen by the cancel flag at delivery time. cancel only
 * sets the flag; work that has started runs to its end.
 */
package com.rentalio.bookreader.renderer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A background task like AsyncTask whose queued tasks run by priority (higher first) and whose
 * failure in doInBackground is logged instead of ending the app; onPostExecute then gets null.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> {

    private static final String TAG = "SafeAsyncTask";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Core and maximum sizes are both 2 and the priority queue is unbounded, so the pool never
     * grows past two threads. Further tasks wait in the order Job.compareTo gives, and only Job
     * instances are queued, which the priority queue needs because it compares its elements.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    static {
        // Idle threads end after 30 seconds, the core ones included, so no thread is kept while no
        // task is queued.
        sExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Volatile because cancel may be called on one thread while the worker thread and the main
     * thread read the flag.
     */
    private volatile boolean mCancelled;

    /** Order in the queue: a task of higher priority starts before those of lower priority. */
    public abstract int getPriority();

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    @SafeVarargs
    public final SafeAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        sExecutor.execute(new Job(getPriority()) {
            @Override
            public void run() {
                // Stays null when the task was cancelled before it started or when doInBackground
                // threw. Errors that are not RuntimeExceptions are not caught here.
                Result result = null;
                try {
                    if (!mCancelled)
                        result = doInBackground(params);
                } catch (RuntimeException e) {
                    Log.e(TAG, "background work failed", e);
                }
                final Result done = result;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read again on the main thread, so a cancel that came during
                        // the work still leads to onCancelled and the result is dropped.
                        if (mCancelled)
                            onCancelled();
                        else
                            onPostExecute(done);
                    }
                });
            }
        });
        return this;
    }

    private abstract static class Job implements Runnable, Comparable<Job> {
        private final int mPriority;

        Job(int priority) {
            mPriority = priority;
        }

        @Override
        public int compareTo(Job other) {
            // Reversed order puts the higher priority at the head of the queue. For priorities 5
            // and 1, the job with 5 compares as 1 - 5 = -4 and starts first.
            return other.mPriority - mPriority;
        }
    }
}
