/*
 * Stand-in for Google Play services' api PendingResult: the result of a call to a stand-in
 * service, computed off the main thread. Plain Java/Android code, no Google code.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A service makes one by implementing compute (the work, run once on a background thread) and
 * createFailedResult (the result to give when the work throws or times out). The result is taken
 * either with await (blocking, never on the main thread) or with setResultCallback.
 */
public abstract class PendingResult<R extends Result> {

    private static final int INTERNAL_ERROR = 8;
    private static final int TIMEOUT = 15;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "gms-standin-" + count++);
            thread.setDaemon(true);
            return thread;
        }
    });

    private Future<R> future;

    /** The work; runs once, on a background thread. */
    protected abstract R compute() throws Exception;

    /** The result that stands for a failure with this status. */
    protected abstract R createFailedResult(Status status);

    /**
     * The work starts only when a result is first asked for, by await or setResultCallback. Play
     * services starts a call's work as soon as the call is made.
     */
    private synchronized Future<R> start() {
        if (future == null) {
            future = WORKERS.submit(new Callable<R>() {
                @Override
                public R call() throws Exception {
                    return compute();
                }
            });
        }
        return future;
    }

    /**
     * Blocks until the result is there or the time is up; then the result carries a timeout
     * status (15).
     *
     * @throws IllegalStateException on the main thread
     */
    public R await(long time, TimeUnit unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        try {
            return start().get(time, unit);
        } catch (TimeoutException e) {
            return createFailedResult(new Status(TIMEOUT, "timed out"));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupt gives status 8 here and in setResultCallback, where Play services
            // reports its own interrupted code, 14.
            return createFailedResult(new Status(INTERNAL_ERROR, "interrupted"));
        } catch (ExecutionException e) {
            return createFailedResult(new Status(INTERNAL_ERROR, String.valueOf(e.getCause())));
        }
    }

    /**
     * Delivers the result once it is there: on the calling thread's Looper when it has one (the
     * main thread, usually), else straight from the background thread that computed it.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        // This may be called many times, and after await, each call getting the same result. Play
        // services throws IllegalStateException once the result has been consumed.
        final Looper looper = Looper.myLooper();
        final Future<R> work = start();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                R result;
                try {
                    result = work.get();
                } catch (InterruptedException e) {
                    result = createFailedResult(new Status(INTERNAL_ERROR, "interrupted"));
                } catch (ExecutionException e) {
                    result = createFailedResult(new Status(INTERNAL_ERROR, String.valueOf(e.getCause())));
                }
                final R delivered = result;
                if (looper != null) {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(delivered);
                        }
                    });
                } else {
                    callback.onResult(delivered);
                }
            }
        });
    }
}
