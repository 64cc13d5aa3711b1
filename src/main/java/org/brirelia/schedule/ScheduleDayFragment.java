/*
 * Shows one day of a schedule as a swipeable pager, with one page per inner list of events.
 * newInstance stores the event and day ids in the arguments, and onActivityCreated reads them
 * back, preferring saved state. It then shows the loading layout and starts a
 * LoadScheduleDayFromDBTask. When the result arrives, it is stored and the UI work is posted to
 * the view: initView builds the pager with a ScheduleThreadAdapter, or the no-content layout is
 * shown instead. onViewCreated separately sends an analytics open-screen event, and a tapped event
 * opens the details activity with both ids.
 */
package org.brirelia.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.brirelia.R;
import org.brirelia.schedule.api.LoadScheduleDayFromDBTask;
import org.brirelia.schedule.api.ScheduleEvent;

public class ScheduleDayFragment extends Fragment {

    /**
     * One inner list per pager page; stays null until the task delivers a result, and both
     * initView and the page counter read its size.
     */
    private List<List<ScheduleEvent>> listEvents;
    private long dayId;
    private long eventId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String ga_trackingId = getResources().getString(R.string.ga_trackingId);
        // A new tracker is built from the tracking id resource each time the view is created.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(ga_trackingId);
        tracker.setScreenName("ScheduleDayFragment");
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("open_screen")
                        .setLabel("Schedule Day Fragment")
                        .build()
        );
    }



    /**
     * The keys "eventId" and "dayId" must match those read in onActivityCreated and written in
     * onSaveInstanceState.
     */
    public static ScheduleDayFragment newInstance(long eventId, long dayId){
        ScheduleDayFragment scheduleDayFragment = new ScheduleDayFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("eventId", eventId);
        bundle.putLong("dayId", dayId);
        scheduleDayFragment.setArguments(bundle);

        return scheduleDayFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys as the arguments, so onActivityCreated can read either
        // source the same way.
        outState.putLong("eventId", eventId);
        outState.putLong("dayId", dayId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_day, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority over the arguments; both carry the same two keys.
        if(savedInstanceState != null){
            eventId = savedInstanceState.getLong("eventId");
            dayId = savedInstanceState.getLong("dayId");
        } else {
            eventId = getArguments().getLong("eventId");
            dayId = getArguments().getLong("dayId");
        }

        // The loading layout stays visible until initView or the empty branch below hides it.
        getView().findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

        LoadScheduleDayFromDBTask loadScheduleTask = new LoadScheduleDayFromDBTask(eventId, dayId, getActivity()){
            @Override
            protected void onResult(EventDay result) {
                listEvents = result.getListEvents();

                // If the view is gone by the time the result arrives, the list is still stored but
                // no UI is touched.
                if(ScheduleDayFragment.this.getView() != null){
                    // Posting runs the view changes through the view's message queue rather than
                    // directly inside onResult.
                    ScheduleDayFragment.this.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result, for example a day with zero groups, hides
                            // the pager and shows the no-content layout.
                            if (listEvents != null && listEvents.size() > 0) {
                                ScheduleDayFragment.this.initView();
                            } else {
                                ViewPager pager = ((ViewPager) ScheduleDayFragment.this.getView().findViewById(R.id.pager));
                                pager.setVisibility(View.GONE);
                                ScheduleDayFragment.this.getView().findViewById(R.id.layoutNoContent).setVisibility(View.VISIBLE);
                                ScheduleDayFragment.this.getView().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };

        loadScheduleTask.execute();
    }

    private void initView(){
        if(getView() != null) {
            getView().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            ViewPager pager = ((ViewPager) getView().findViewById(R.id.pager));
            // Up to five pages on each side of the current one are kept alive, so they are not
            // rebuilt while swiping.
            pager.setOffscreenPageLimit(5);
            final TextView tvCount = ((TextView) getView().findViewById(R.id.tvCounter));
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The counter is one-based: index 0 of 3 groups shows "1 / 3".
                    tvCount.setText((i + 1) + " / " + listEvents.size());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            pager.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layoutNoContent).setVisibility(View.GONE);

            ScheduleThreadAdapter adapter = new ScheduleThreadAdapter(getActivity(), listEvents, pager);
            adapter.setEventListener(new OnEventSelectedListener() {
                @Override
                public void onEventSelected(ScheduleEvent event) {
                    Intent previewMessage = new Intent(getActivity(), EventDetailsScheduleActivity.class);
                    // The details activity gets the fragment's event and day ids plus the tapped
                    // event's own id.
                    previewMessage.putExtra("extra.event.id", eventId);
                    previewMessage.putExtra("extra.day.id", dayId);
                    previewMessage.putExtra("extra.id", event.getId());
                    startActivity(previewMessage);
                }
            });
            pager.setAdapter(adapter);
            // Sets the counter for the first page shown, because the page-change listener only
            // updates it when the selection changes.
            tvCount.setText((pager.getCurrentItem() + 1) + " / " + listEvents.size());
        }
    }
}
