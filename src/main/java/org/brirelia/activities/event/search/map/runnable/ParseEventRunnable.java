/*
 * Turns a JSON array of events into Event objects, passes them to an EventBuffer, notifies two
 * listeners and starts saving them. run parses with Gson, calls onShowLoading, stores the events
 * as recommended events, fires onEventFire and then starts a SaveEventsThread. The context and the
 * buffer are held weakly, while the listeners and the response are held strongly.
 */
package org.brirelia.activities.event.search.map.runnable;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.activities.event.async.SaveEventsThread;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.ShowLoadingListener;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventFireListener;

public class ParseEventRunnable implements Runnable {

    private WeakReference<Context>           mWeakReference;
    private ShowLoadingListener              mShowLoadingListener;
    private OneEventFireListener             mOneEventFireListener;
    private JSONArray                        mResponse;
    private WeakReference<EventBuffer>       mEventBuffer;


    public ParseEventRunnable(Context context, JSONArray response, EventBuffer eventBuffer, OneEventFireListener oneEventFireListener, ShowLoadingListener showLoadingListener) {
        mWeakReference          = new  WeakReference<>(context);
        mOneEventFireListener   = oneEventFireListener;
        mShowLoadingListener    = showLoadingListener;
        mResponse               = response;
        mEventBuffer            = new WeakReference<>(eventBuffer);
    }

    @Override
    public void run() {
        L.e("response : " + mResponse.length());
        // The TypeToken keeps the generic element type that a plain List.class would lose, so Gson
        // builds Event objects rather than maps.
        Type type                 = new TypeToken<List<Event>>(){}.getType();
        ArrayList<Event> events   = GsonUtils.getGson().fromJson(mResponse.toString(), type);
        mShowLoadingListener.onShowLoading();
        // The buffer is filled before onEventFire, so a listener that reads it sees the new list.
        // If the buffer has been collected, the listener still fires.
        if (mEventBuffer.get() != null) {
            mEventBuffer.get().setRecommendedEvents(events);
        }
        mOneEventFireListener.onEventFire();
        if (mWeakReference.get() != null) {
            // Saving runs on its own thread after the listeners have been told, so the writes do
            // not delay the notification.
            new SaveEventsThread(mWeakReference.get(), events).start();
        }
    }
}
