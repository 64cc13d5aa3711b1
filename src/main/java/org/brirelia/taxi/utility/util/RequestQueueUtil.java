/*
 * Keeps one lazily created Volley queue; getQueue and addRequest share it, so whichever runs first
 * creates it.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueUtil {

    private static int SECOND = 1000;
    /**
     * 60 * 2 * 1000 = 120000 ms, a two-minute timeout.
     */
    public static final int CUSTOM_TIMEOUT_MS = 60*2* SECOND;
    private static RequestQueue queue;

    public static void addRequest(Context context, Request request) {
        // Every request added here gets this timeout and up to 3 retries, replacing any retry
        // policy it had.
        request.setRetryPolicy(
                new DefaultRetryPolicy(CUSTOM_TIMEOUT_MS,
                        3,
                        1.0F));
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        queue.add(request);
    }

    public static RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }
}
