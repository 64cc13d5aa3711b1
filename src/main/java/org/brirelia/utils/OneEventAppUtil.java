/*
 * Loads the event whose id is stored as a string resource, then checks the user in and saves the
 * event locally. loadFullEventInfo queues a network request. Its success listener first queues a
 * check-in request, then marks the event as the open and "my" event and saves it on a background
 * thread. The context is held only through weak references, so the callbacks skip their steps if
 * it has been collected.
 */
package org.brirelia.utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.runnable.SaveEventRunnable;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class OneEventAppUtil {

    /**
     * Long.valueOf throws NumberFormatException when the event_id resource is not a plain number.
     */
    public static long getEventId(Context context) {
        String event_id_text = context.getString(R.string.event_id);
        return Long.valueOf(event_id_text);
    }

    public static void loadFullEventInfo(long eventId, Context context) {
        // The error listener is null, so a failed request leads to no callback here.
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId, getSuccessEventListener(new WeakReference<>(context)),
                null);
        RequestQueueUtil.addRequest(context, eventJSObjRequest);
    }

    private static VolleySuccessListener<Event, JSONObject> getSuccessEventListener(final WeakReference<Context> context) {
        return new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                Log.e(OneEventAppUtil.class.getSimpleName(), "Event response : " + event);
                // Both follow-up steps are skipped when the context is gone by the time the
                // response arrives.
                if (context.get() != null) {
                    checkInUser(new WeakReference<>(context.get()));
                    saveEvent(event, new WeakReference<>(context.get()));
                }
            }
        };
    }

    private static void checkInUser(WeakReference<Context> context) {
        if (context.get() != null) {
            long eventId = getEventId(context.get());
            // The long id is cast to int, and the app_id resource is parsed as an int, which
            // throws if it is not numeric.
            CheckinJSONRequest jsObjRequest = new CheckinJSONRequest((int) eventId, Integer.parseInt(context.get().getResources().getString(R.string.app_id)), "", "", null, null);
            RequestQueueUtil.addRequest(context.get(), jsObjRequest);
        }
    }

    private static void saveEvent(Event event, WeakReference<Context> context) {
        // The proxy is updated and the event flagged before the context check, so these in-memory
        // changes happen even if the save is skipped.
        EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
        proxy.setOpenEvent(event);
        event.setMy(true);
        if (context.get() != null) {
            // Saves go through a single-thread pool, so they run one at a time in the order they
            // are submitted.
            ExecutorServiceUtil.getSingleThreadPoolService().execute(new SaveEventRunnable(event, getHelper(context.get())));
        }
    }

    private static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

}
