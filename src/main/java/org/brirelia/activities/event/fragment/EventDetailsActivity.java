/*
 * Makes sure the event proxy holds the wanted event, then shows the details fragment. onCreate
 * works out the requested event from the intent extra, the one-event configuration or nothing, and
 * compares it with the event already open. It looks in the database for a stored copy and only
 * then adds the fragment, so the proxy is set before the fragment starts. The activity also shows
 * or hides its progress view for the fragments and opens the description screen.
 */
package org.brirelia.activities.event.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventAppUtil;

/**
 * The event screen. It shows the event open in the event proxy ("event.proxy") in an
 * EventDetailsFragment. Started with "EVENT_ID_TAG" (the event id, a long) for an event other than
 * the open one, it first opens that event: the stored copy when there is one, otherwise an event
 * with just that id (and the "event_name" extra as its name), which the details screen then loads
 * in full. A one-event app started without an event opens the event it is made for.
 */
public class EventDetailsActivity extends BaseActivity implements OnFragmentInteractionListener {

    private static final String EVENT_ID_TAG = "EVENT_ID_TAG";
    private static final String EVENT_NAME_TAG = "event_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event pages put their own toolbar in place of the action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_details);
        openRequestedEvent();
        // On recreation the fragment manager restores the fragment, so a new one is added only on
        // first creation.
        if (savedInstanceState == null) {
            replaceFragment(EventDetailsFragment.newInstance(), false);
        }
    }

    /**
     * Puts the event named by EVENT_ID_TAG into the proxy, unless the proxy already holds it. A
     * one-event app started without an event opens its configured event.
     */
    private void openRequestedEvent() {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event openEvent = eventProxy.getOpenEvent();
        Bundle extras = getIntent().getExtras();
        long eventId;
        // An explicit id wins even when another event is already open.
        if (extras != null && extras.containsKey(EVENT_ID_TAG)) {
            eventId = extras.getLong(EVENT_ID_TAG);
        } else if (openEvent == null && AppContract.getOneAppFlavorType(this) == AppContract.ONE_EVENT_APP_TYPE) {
            eventId = OneEventAppUtil.getEventId(this);
        } else {
            return;
        }
        // An id of 0, whether passed in or configured, means no event and leaves the proxy
        // unchanged.
        if (eventId == 0) {
            return;
        }
        // The id is matched against both the backend id and the row id. An open event with backend
        // id 0 and row id 12 is therefore kept when 12 is requested.
        if (openEvent != null && (openEvent.getEventId() == eventId
                || (openEvent.getId() != null && openEvent.getId() == eventId))) {
            return;
        }
        Event event = findStoredEvent(eventId);
        // With no stored copy a bare event is opened; without an event_name extra its name is
        // null.
        if (event == null) {
            event = new Event();
            event.setEventId(eventId);
            if (extras != null) {
                event.setName(extras.getString(EVENT_NAME_TAG));
            }
        }
        eventProxy.setOpenEvent(event);
    }

    private Event findStoredEvent(long eventId) {
        // getHelper and releaseHelper count the users of the shared helper, so the finally block
        // releases it on every path, including a returned result and a logged error.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // Newest row first, as in BaseFragment.getEvent; the result is null when the id is not
            // stored.
            return databaseHelper.getEventDao().queryBuilder()
                    .orderBy(Event.ID, false)
                    .where().eq(EventDbContract.EVENT_ID, eventId)
                    .queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
            return null;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Opens the full description of the open event.
     */
    public void openEventDetailsDescription() {
        startActivity(new Intent(this, EventDetailsDescriptionActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes a page opened over the event first, then the event screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoading(boolean show) {
        View progress = findViewById(R.id.event_details_progress);
        // findViewById gives null when the layout has no such view, and then loading is simply not
        // shown.
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFragmentInteraction(int event, Bundle data) {
        // The event pages navigate through INavigationFragments and send no interaction codes.
        L.d("event details interaction " + event);
    }
}
