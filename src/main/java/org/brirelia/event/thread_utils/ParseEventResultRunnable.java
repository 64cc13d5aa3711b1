/*
 * Turns a server events answer into stored and displayed events. run parses the JSON array, flags
 * each event when isMy is set, sorts with Event's ascending comparator, saves, and only then posts
 * the list to the listener. Saving runs on the calling thread before delivery, so a listener that
 * reads the database afterwards sees the new rows. A parse failure skips saving and delivers null.
 * An empty array with isMy still clears the earlier own-event rows.
 */
package org.brirelia.event.thread_utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * Parses an events answer ([Event] through GsonUtils) on a worker thread, stores the events with
 * their map rows and hands them, earliest first, to the listener on the main thread.
 * <p>
 * With isMy the answer is the user's own event list: every event is flagged "is_my" and replaces
 * the rows flagged so before, which is what the database fallback of the "my events" tabs reads.
 */
public class ParseEventResultRunnable implements Runnable {

    /**
     * Receives the parsed events on the main thread, or null when the answer could not be parsed.
     */
    public interface OnMainEventShowResultListener {
        void showResult(List<Event> events);
    }

    private final WeakReference<OnMainEventShowResultListener> mListener;
    private final WeakReference<Context> mContext;
    private final JSONArray mResponse;
    private final boolean mIsMy;

    public ParseEventResultRunnable(OnMainEventShowResultListener listener, Context context, JSONArray response, boolean isMy) {
        mListener = new WeakReference<>(listener);
        // Only the application context is kept, so this runnable never holds a screen; the context
        // is needed only to open the database helper.
        mContext = new WeakReference<>(context != null ? context.getApplicationContext() : null);
        mResponse = response;
        mIsMy = isMy;
    }

    @Override
    public void run() {
        List<Event> events = parse();
        if (events != null) {
            if (mIsMy) {
                for (Event event : events) {
                    // The flag is set before saving, so the stored rows carry is_my and later
                    // database reads of the user's events find them.
                    event.setMy(true);
                }
            }
            // Sorting happens before both saving and delivery, so the listener gets the events
            // earliest first whatever order the server sent.
            Collections.sort(events, Event.getComparatorAsc());
            save(events);
        }
        deliver(events);
    }

    private List<Event> parse() {
        // A missing answer is treated the same as an unparsable one.
        if (mResponse == null) {
            return null;
        }
        try {
            List<Event> events = GsonUtils.getGson().fromJson(mResponse.toString(),
                    new TypeToken<List<Event>>() {
                    }.getType());
            // Gson returns null for a JSON null body, which becomes an empty list. The copy is
            // always an ArrayList that Collections.sort can reorder.
            return events != null ? new ArrayList<>(events) : new ArrayList<Event>();
        } catch (JsonParseException e) {
            L.e("events answer cannot be parsed: " + e);
            return null;
        }
    }

    /**
     * Each event replaces the rows stored for its event id, so saving the same answer twice does
     * not duplicate rows. A failure on one event is logged and the rest are still saved.
     */
    private void save(List<Event> events) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        // getHelper is paired with releaseHelper in the finally block, so every exit path releases
        // the helper exactly once.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<Event, Long> eventDao = databaseHelper.getDao(Event.class);
            Dao<Map, Long> mapDao = databaseHelper.getDao(Map.class);
            // With isMy, all earlier own-event rows are deleted first, so an event the user no
            // longer has disappears from the database.
            if (mIsMy) {
                DeleteBuilder<Event, Long> deleteMy = eventDao.deleteBuilder();
                deleteMy.where().eq(EventDbContract.IS_MY, true);
                deleteMy.delete();
            }
            for (Event event : events) {
                try {
                    // Deleting by EVENT_ID rather than by primary key removes any older row for
                    // the same server event before the new one is written.
                    DeleteBuilder<Event, Long> deleteSame = eventDao.deleteBuilder();
                    deleteSame.where().eq(EventDbContract.EVENT_ID, event.getEventId());
                    deleteSame.delete();

                    Map map = event.getMap();
                    if (map != null) {
                        // The map row takes the event id as its own id and links back to the event.
                        map.setEvent(event);
                        // E.g. event 42 gets map row id 42, so saving the same event again updates
                        // that map row instead of adding a new one.
                        map.setId(event.getEventId());
                    }
                    // If this write throws, the map row of the same event is skipped too, because
                    // both share this try block.
                    eventDao.createOrUpdate(event);
                    if (map != null) {
                        mapDao.createOrUpdate(map);
                    }
                } catch (SQLException e) {
                    // The error is logged for this event only, and the loop continues with the
                    // next one.
                    L.e("event " + event.getEventId() + " not saved: " + e);
                }
            }
        } catch (SQLException e) {
            // Only a failure to get a DAO or a failed isMy delete lands here; in that case nothing
            // is saved.
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private void deliver(final List<Event> events) {
        // The listener is called on the main looper; a collected listener gets nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMainEventShowResultListener listener = mListener.get();
                if (listener != null) {
                    listener.showResult(events);
                }
            }
        });
    }
}
