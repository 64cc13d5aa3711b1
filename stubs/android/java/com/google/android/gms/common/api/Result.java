/*
 * Stand-in for Google Play services' api Result: anything delivered by a PendingResult.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
