/*
 * Stand-in for Google Play services' api ResultCallback.
 */
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult; see PendingResult.setResultCallback for the thread. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
