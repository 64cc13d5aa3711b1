/*
 * A sender fills the parameter fields, then calls setValue; dispatch stores the code, marks the
 * observable changed and notifies synchronously on the main thread, and observers read the fields
 * back during that call. Because the fields are shared, a command's parameters are only valid
 * until the next sender changes them.
 */
package org.brirelia;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * The app-wide command bus. A sender stores the parameters of a command (user id, event id,
 * check-in id, twitter-wall flag) and then calls {@link #setValue} with the command code; every
 * registered observer is then notified and reads the code and parameters back. Codes in use:
 * 1001-1008 tab switches, 1007 open profile (userId), 1009 meetings changed, 1010 open event
 * (event id in userId, openTwitterwall), 1011 event picked (eventId), 1012 check-in picked
 * (checkInId), 1013 meetings screen, 1014 profile editing.
 * Observers are always notified on the main thread: a command sent from another thread is posted
 * there.
 */
public class WithMyFriendObservable extends Observable {

    /**
     * Bound to the main looper at construction, so posts from any thread run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The fields are volatile so a parameter set on a worker thread is visible to the main thread
     * that later reads it.
     */
    private volatile int mValue;
    private volatile String mUserId;
    private volatile long mEventId;
    private volatile long mCheckInId;
    private volatile boolean mOpenTwitterwall;

    /**
     * Sends the command. The twitter-wall flag applies to this one command only and is cleared
     * once the observers have seen it.
     */
    public void setValue(final int value) {
        // On the main thread observers are notified before setValue returns; from another thread
        // the call returns at once and delivery follows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(value);
        } else {
            // The parameters are read when the post runs, so a sender that changes them before
            // then alters this command's data.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(value);
                }
            });
        }
    }

    private void dispatch(int value) {
        mValue = value;
        // java.util.Observable only notifies after setChanged, and notifyObservers clears the flag
        // again, so every command needs it.
        setChanged();
        notifyObservers(value);
        // Cleared after every command, whatever its code, so a later 1010 opens the twitter wall
        // only if the flag is set again.
        mOpenTwitterwall = false;
    }

    public int getValue() {
        return mValue;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public long getCheckInId() {
        return mCheckInId;
    }

    public void setCheckInId(long checkInId) {
        mCheckInId = checkInId;
    }

    public boolean isOpenTwitterwall() {
        return mOpenTwitterwall;
    }

    public void setOpenTwitterwall(boolean openTwitterwall) {
        mOpenTwitterwall = openTwitterwall;
    }
}
