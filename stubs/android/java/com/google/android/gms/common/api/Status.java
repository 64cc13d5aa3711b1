/*
 * Stand-in for Google Play services' api Status: whether a call worked. Plain Java.
 */
package com.google.android.gms.common.api;

/**
 * A status code (0 is success, anything else a failure) with an optional message. The stand-in
 * uses the public code numbers: 7 network error, 8 internal error, 13 error, 15 timeout,
 * 16 cancelled, 17 API not connected.
 */
public final class Status implements Result {

    /**
     * This stub has no getters for the code or message, unlike Play services' getStatusCode and
     * getStatusMessage.
     */
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
