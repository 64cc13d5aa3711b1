/*
 * Holds one process-wide fixed pool of ten threads, created on the first synchronized get() call.
 * release() interrupts running work via shutdownNow and clears the singleton, so a later get()
 * builds a fresh pool.
 */
package org.brirelia.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
    private static ExecutorHolder execService;
    private ExecutorService executor;
    private static final int NTHREDS = 10;

    private ExecutorHolder() {
        executor = Executors.newFixedThreadPool(NTHREDS);
    }

    public static synchronized ExecutorHolder get() {
        if (execService == null) {
            execService = new ExecutorHolder();
        }
        return execService;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void release() {
        executor.shutdownNow();
        execService = null;
        executor = null;
    }
}
