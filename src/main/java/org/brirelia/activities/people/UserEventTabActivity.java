/*
 * Makes sure the event proxy has an open event before the people tabs are shown. onCreate takes
 * the Event from the intent and puts it in the proxy only when no event is open there. It finishes
 * when neither source gives an event, titles the screen with the event's name, and adds
 * UserTabFragment once, passing the same event on.
 */
package org.brirelia.activities.people;

import android.os.Bundle;
import android.text.TextUtils;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

/**
 * The people of one event (the Event in the "EVENT_TAG" extra) in the tabs of UserTabFragment:
 * all, friends, from my region, favorites.
 */
public class UserEventTabActivity extends BaseFragmentActivity {

    /**
     * Extra key for the Event, reused as the argument key in the bundle handed to UserTabFragment.
     */
    public static final String EVENT_TAG = "EVENT_TAG";

    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_user_event_tab_activity);

        event = getIntent().getParcelableExtra(EVENT_TAG);
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // UserTabFragment reads the people of the event open in the proxy.
        if (event != null && eventProxy.getOpenEvent() == null) {
            // An event already open in the proxy wins over the one in the intent; the intent's
            // event is then used only for the title and the fragment's argument.
            eventProxy.setOpenEvent(event);
        }
        // With no event from the intent and none open, there is nobody to list, so the screen
        // closes before any fragment is added.
        if (eventProxy.getOpenEvent() == null) {
            L.e("no event to list the people of");
            finish();
            return;
        }
        if (event != null && !TextUtils.isEmpty(event.getName())) {
            setTitle(event.getName());
        }
        // On recreation the fragment manager restores UserTabFragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EVENT_TAG, event);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_content, UserTabFragment.newInstance(bundle), UserTabFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(int event, Bundle data) {
        // The people tabs send no codes.
        L.d("ignored fragment interaction " + event);
    }
}
