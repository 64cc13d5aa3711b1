package org.brirelia.model;

import java.util.concurrent.RejectedExecutionException;

/**
 * UI should extend this class and implement {@link #onResult(T)} to get
 * callback from async logic. For processing it is calling {@link #execute()} method.
 * If task is needed to be canceled then {@link #cancel()} method should be called.
 *
 * @param <T> type of the result
 */
public abstract class Task<T> implements Runnable {

    /**
     * Not volatile, so a cancel() from another thread may not be seen at once by the worker.
     */
    private boolean isCancelled;

    abstract protected void onResult(T result);

    protected void onPreExecute() {
        // here if subclass needs to do some initialization before start execution;
        // should be overridden if that logic is needed
    }

    protected void onError(Exception ex) {
        // just prints the exception
        ex.printStackTrace();
    }

    protected void onMessage(String message) {
        // Subclasses can apply custom logic here
    }

    public void cancel() {
        isCancelled = true;
    }

    protected boolean isCancelled() {
        return isCancelled;
    }

    /**
     * The cancel flag is reset, so a cancelled task can be run again; onPreExecute runs on the
     * caller's thread, before the task is queued.
     */
    public void execute() {
        isCancelled = false;
        onPreExecute();
        try {
            ExecutorHolder.get().getExecutor().execute(this);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
