/*
 * Shows the schedule pages of one event in a pager with a tab indicator above it. onViewCreated
 * takes the event id and a list of integer ids from saved state after recreation, or else from the
 * hosting activity's intent, and then builds the pager. onSaveInstanceState writes both values
 * back under the same keys that onViewCreated reads. Swipe paging is turned off, and one analytics
 * hit is sent each time the view is created.
 */
package org.brirelia.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.brirelia.R;

public class EventScheduleFragment extends Fragment {

    private CustomViewPager viewPager;
    private EventFragmentAdapter fragmentAdapter;
    private TabPageIndicator indicator;
    private ArrayList<Integer> listEventIds;
    private long eventId;
    /**
     * A value of -1 means no page is preselected. initViewPager only jumps to this index when it
     * is zero or more.
     */
    private int todayIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_schedule, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over the intent, so the values kept in onSaveInstanceState survive
        // recreation even if the intent differs.
        if (savedInstanceState != null) {
            listEventIds = savedInstanceState.getIntegerArrayList("listEventIds");
            eventId = savedInstanceState.getLong("eventId");
        } else {
            listEventIds = getActivity().getIntent().getIntegerArrayListExtra("extra.schedule.ids");
            // When the extra is absent, eventId falls back to 0.
            eventId = getActivity().getIntent().getLongExtra("extra.event.id", 0L);
        }
        // getView() is already non-null here because onViewCreated runs after onCreateView has
        // returned the layout, and initViewPager relies on that.
        initView();

        String trackingId = getResources().getString(R.string.ga_trackingId);
        // A new tracker is built on every view creation.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingId);
        tracker.setScreenName("EventScheduleFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Event Schedule Fragment")
                .build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList("listEventIds", listEventIds);
        outState.putLong("eventId", eventId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) getView().findViewById(R.id.pagerDays);
        // Swipe paging is disabled before the adapter is attached, so the user changes pages
        // through the indicator's tabs.
        viewPager.setPagingEnabled(false);
        fragmentAdapter = new EventFragmentAdapter(getActivity(), getChildFragmentManager(), eventId, listEventIds);
        viewPager.setAdapter(fragmentAdapter);
        indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        // The indicator is bound after setAdapter because TabPageIndicator reads the pager's
        // adapter to build its tabs.
        indicator.setViewPager(viewPager);

        if (todayIndex >= 0) {
            // Passing false jumps straight to the page without a smooth-scroll animation.
            viewPager.setCurrentItem(todayIndex, false);
        }
    }
}
