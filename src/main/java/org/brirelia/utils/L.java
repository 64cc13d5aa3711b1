/*
 * Each call builds a stack trace to take the log tag from the class that called d or e, so callers
 * never pass a tag. Every call therefore pays for a stack walk.
 */
package org.brirelia.utils;

import android.util.Log;

/**
 * Short logger over android.util.Log. The tag is the simple name of the calling class, and a null
 * message is logged as "null" instead of failing.
 */
public final class L {

    private static final String DEFAULT_TAG = "brirelia";

    private L() {
    }

    public static void d(String message) {
        Log.d(callerTag(), String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(callerTag(), String.valueOf(message));
    }

    /**
     * Frame 0 is this method, frame 1 is d or e, frame 2 is the caller.
     */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 3) {
            return DEFAULT_TAG;
        }
        String className = trace[2].getClassName();
        // Drops the package and any nested-class suffix, so a.b.Outer$Inner becomes Outer.
        // Anonymous and inner classes therefore log under their outer class.
        String simple = className.substring(className.lastIndexOf('.') + 1);
        int inner = simple.indexOf('$');
        if (inner > 0) {
            simple = simple.substring(0, inner);
        }
        // A class name that ends in a dot leaves nothing after the cut and falls back to
        // DEFAULT_TAG.
        return simple.length() > 0 ? simple : DEFAULT_TAG;
    }
}
