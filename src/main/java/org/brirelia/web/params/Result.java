/*
 * Pairs a ResultReason with a payload; both are fixed at construction and only read afterwards,
 * and toString prints both for logging. The constructor does not check the null-unless-OK rule, so
 * callers keep it.
 */
package org.brirelia.web.params;

/**
 * A reason together with the data that came with it; the data is null unless the reason is OK.
 */
public class Result<T> {

    private final ResultReason mReason;
    private final T mData;

    public Result(ResultReason reason, T data) {
        mReason = reason;
        mData = data;
    }

    public ResultReason getReason() {
        return mReason;
    }

    public T getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "Result [reason=" + mReason + ", data=" + mData + "]";
    }
}
