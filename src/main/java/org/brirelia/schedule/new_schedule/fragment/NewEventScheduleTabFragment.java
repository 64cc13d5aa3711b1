/*
 * Shows an event's schedule as swipeable tabs. It reads the day and event ids from its arguments
 * and loads that day's EventDay from the local database in a background task. From the result's
 * grouped events it builds one ViewPager page per thread group that has a name, and links the
 * pager to a SlidingTabLayout. An analytics open_screen event is sent each time the view is
 * created.
 */
package org.brirelia.schedule.new_schedule.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.api.LoadScheduleDayFromDBTask;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.adapter.ScheduleViewPagerAdapter;
import org.brirelia.taxi.view.SlidingTabLayout;

public class NewEventScheduleTabFragment extends Fragment{

    /**
     * These argument keys are written by getInstance and read back in onCreate.
     */
    public static final String DAY_ID = "DAY_ID";
    public static final String EVENT_ID = "EVENT_ID";

    private int dayIdtId;
    private long eventId;

    /**
     * The ids are stored in the arguments Bundle rather than passed to a constructor, so the
     * framework can restore them when it re-creates the fragment.
     */
    public static NewEventScheduleTabFragment getInstance(int dayId, long eventId) {
        NewEventScheduleTabFragment fragment = new NewEventScheduleTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DAY_ID, dayId);
        bundle.putLong(EVENT_ID, eventId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to 0 for both ids.
            dayIdtId = bundle.getInt(DAY_ID, 0);
            eventId = bundle.getLong(EVENT_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_tab, container, false);
        // The task loads the schedule asynchronously, and its onResult hook is the only place the
        // pager gets built.
        LoadScheduleDayFromDBTask loadScheduleTask = new LoadScheduleDayFromDBTask(eventId, dayIdtId, getActivity()) {
            @Override
            protected void onResult(final EventDay result) {
                // If the fragment's view is already gone when the result arrives, the result is
                // dropped and no pager is built.
                final View viewPost = NewEventScheduleTabFragment.this.getView();
                if (viewPost != null) {
                    // Posting to the view moves the pager setup onto the UI thread, because
                    // onResult may run off it.
                    viewPost.post(new Runnable() {
                        @Override
                        public void run() {
                            // This uses the view captured from onCreateView. After onCreateView
                            // returns, it is the same view that getView returns.
                            initViewPager(view, result.getListEvents());
                        }
                    });
                }
            }
        };
        // The view is returned right away, empty, and the pager is filled in later by onResult.
        loadScheduleTask.execute();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGoogleAnalytics();
    }

    private void initGoogleAnalytics() {
        //Google Analytics
        String trackingId = getResources().getString(R.string.ga_trackingId);
        // A new Tracker is created on each call, and it sends one event per view creation.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingId);
        tracker.setScreenName("NewEventScheduleTabFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Event Schedule Fragment")
                .build());
    }

    private void initViewPager(View view, List<List<ScheduleEvent>> listEvents) {
        // Titles and day ids come back as parallel lists, so index i of each describes the same
        // tab.
        Pair<List<String>,List<Long>> pair = getTitle(listEvents);

        List<String> title = pair.first;
        List<Long> days = pair.second;

        // When no group has a thread name, the method returns and the pager is left without an
        // adapter.
        if (title.size() == 0 || days.size() == 0) {
            return;
        }

        ScheduleViewPagerAdapter scheduleViewPagerAdapter = new ScheduleViewPagerAdapter(getActivity().getSupportFragmentManager(), title, eventId, days);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(scheduleViewPagerAdapter);

        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same blue indicator, whatever its position.
                return getResources().getColor(R.color.blue);
            }
        });
        // Two pages on each side of the current one are kept alive, so nearby tabs don't reload
        // while the user swipes.
        pager.setOffscreenPageLimit(2);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
    }

    /**
     * Each inner list's first event supplies its tab's title (thread) and day id. A list is
     * skipped if it is null, empty, or its first thread is empty. For [[A thread "Main" day 7, B],
     * [], [C thread ""]], this gives titles ["Main"] and days [7].
     */
    private Pair<List<String>,List<Long>> getTitle(List<List<ScheduleEvent>> listEvents){
        List<String> title = new ArrayList<String>();
        List<Long> days = new ArrayList<Long>();
        for (List<ScheduleEvent> list : listEvents){
            if (list == null || list.size() == 0 || TextUtils.isEmpty(list.get(0).getThread())){
                continue;
            }
            title.add(list.get(0).getThread());
            days.add(list.get(0).getDayId());
        }
        return new Pair<List<String>, List<Long>>(title,days);
    }
}
