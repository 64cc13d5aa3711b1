/*
 * Lists the sessions of one schedule day, or of one thread within it, and lets the user open a
 * session or toggle it as a favorite. The ids, thread and position come from the arguments or from
 * saved state. A favorite-update broadcast receiver lives from onCreate to onDestroy. Once the
 * view exists, a database task loads the EventDay, picks either its flat list or the nested list
 * at position, sorts it by start time, and hands it to a ScheduleAdapter. A favorite tap sends a
 * network request; on success the icon and the local flag flip and the change is saved in the
 * background.
 */
package org.brirelia.schedule.new_schedule.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.ComparisonChain;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.EventDetailsScheduleActivity;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.LoadsScheduleForDayThreadFromDBTask;
import org.brirelia.schedule.new_schedule.ScheduleFavoriteSaveRunnable;
import org.brirelia.schedule.new_schedule.adapter.ScheduleAdapter;
import org.brirelia.schedule.new_schedule.adapter.ScheduleSpeakerAdapter;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class NewScheduleDayFragment extends Fragment implements ScheduleAdapter.OnClick, ScheduleSpeakerAdapter.OnItemClickListener, OnRefreshFragment {

    /**
     * These keys are shared by the arguments Bundle and the saved instance state.
     */
    public static final String EVENT_ID = "EVENT_ID";
    public static final String DAY = "DAY";
    public static final String THREAD = "THREAD";
    public static final String POSITION = "POSITION";
    private long eventId;
    private long dayId;
    private int position;
    private String thread;
    private ScheduleAdapter mAdapter;
    private List<ScheduleEvent> mListEvents;
    private UpdateFavoriteReceiver mUpdateFavoriteReceiver;
    /**
     * The filter matches only UpdateFavoriteReceiver.ACTION_UPDATE broadcasts.
     */
    private IntentFilter mIntentFilter = new IntentFilter(UpdateFavoriteReceiver.ACTION_UPDATE);
    /**
     * Orders events by numeric start date, returning -1, 0 or 1 without subtracting, so very large
     * values can't overflow. For example, starts 100 and 200 give -1.
     */
    private Comparator byStartTime = new Comparator<ScheduleEvent>() {
        public int compare(ScheduleEvent o1, ScheduleEvent o2) {
            return (o1.getStartDate() < o2.getStartDate() ? -1 :
                    (o1.getStartDate() > o2.getStartDate() ? 1 : 0));
        }
    };

    public static NewScheduleDayFragment newInstance(long event_id, String thread, long day, int position) {
        NewScheduleDayFragment fragment = new NewScheduleDayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EVENT_ID, event_id);
        bundle.putLong(DAY, day);
        bundle.putInt(POSITION, position);
        bundle.putString(THREAD, thread);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This factory leaves out THREAD and POSITION. onCreate then gives thread "" and position 0,
     * while onActivityCreated reads back a null thread and position 0.
     */
    public static NewScheduleDayFragment newInstance(long event_id, long day) {
        NewScheduleDayFragment fragment = new NewScheduleDayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EVENT_ID, event_id);
        bundle.putLong(DAY, day);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy. Android throws if a
        // receiver that was never registered is unregistered, so the two calls must stay paired.
        mUpdateFavoriteReceiver = new UpdateFavoriteReceiver();
        mUpdateFavoriteReceiver.setOnRefreshListener(this);
        getActivity().registerReceiver(mUpdateFavoriteReceiver,mIntentFilter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getLong(EVENT_ID, 0);
            dayId = bundle.getLong(DAY, 0);
            // getString with a default yields "" when the key is absent.
            thread = bundle.getString(THREAD, "");
            position = bundle.getInt(POSITION, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mUpdateFavoriteReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All four values are saved so onActivityCreated can restore them after re-creation.
        outState.putLong(EVENT_ID, eventId);
        outState.putLong(DAY, dayId);
        outState.putInt(POSITION, position);
        outState.putString(THREAD, thread);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_schedule_day, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGoogleAnalytics();
        // onViewCreated runs before onActivityCreated. The load task is therefore built with the
        // values read in onCreate, not the ones restored below.
        initLoading(getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over arguments. Values read here overwrite those set in
        // onCreate and are used by later clicks.
        if (savedInstanceState != null){
            eventId = savedInstanceState.getLong(EVENT_ID);
            dayId = savedInstanceState.getLong(DAY);
            thread = savedInstanceState.getString(THREAD);
            position = savedInstanceState.getInt(POSITION);
        } else {
            Bundle bundle = getArguments();
            eventId = bundle.getLong(EVENT_ID);
            dayId = bundle.getLong(DAY);
            thread = bundle.getString(THREAD);
            position = bundle.getInt(POSITION);
        }
    }

    private void initGoogleAnalytics() {
        //Google Analytics
        String trackingId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingId);
        tracker.setScreenName("NewScheduleDayFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Schedule Day Fragment")
                .build());
    }

    private void initLoading(final View view) {
        // The loading indicator stays visible until one of the result branches below hides it.
        view.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
        Log.e("Schedule", "Начинаю подгрузку "+dayId);

        // Thread and position are passed to the task along with the ids, so it can load that day's
        // events for the given thread and position.
        LoadsScheduleForDayThreadFromDBTask loadScheduleTask = new LoadsScheduleForDayThreadFromDBTask(eventId, dayId, thread, position, getActivity()) {
            @Override
            protected void onResult(final EventDay result) {

                // A null activity means the fragment is detached. In that case the fallback below
                // only hides the loading indicator and may show the no-content layout.
                if (NewScheduleDayFragment.this.getActivity() != null) {
                    NewScheduleDayFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flat list is preferred. mListEvents is only filled while it is
                            // still empty, so a list that was already loaded is kept.
                            if (result.getListEvent() != null && result.getListEvent().size()>0) {
                                if (mListEvents == null || mListEvents.size() == 0){
                                    mListEvents = sortEvents(result.getListEvent());
                                }

                                if (mListEvents != null && mListEvents.size() > 0) {
                                    initView();
                                } else {
                                    view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                                    view.findViewById(R.id.layoutNoContent).setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (mListEvents == null || mListEvents.size() == 0){
                                    // Without a flat list, the nested group at position is used.
                                    // For example, position 2 needs at least three groups;
                                    // otherwise the no-content layout is shown.
                                    if (result.getListEvents()!=null && result.getListEvents().size()>NewScheduleDayFragment.this.position) {
                                        mListEvents = sortEvents(result.getListEvents().get(NewScheduleDayFragment.this.position));
                                        initView();
                                    }else{
                                        view.findViewById(R.id.layoutNoContent).setVisibility(View.VISIBLE);
                                    }
                                }
                                // This branch always hides the loading indicator. In the flat-list
                                // branch, initView or the else path hides it instead.
                                view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            if (mListEvents == null || mListEvents.size() == 0) {
                                view.findViewById(R.id.layoutNoContent).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        };
        loadScheduleTask.execute();
    }

    private void initView() {
        // The method does nothing if the view was destroyed before the result arrived.
        if (getView() == null) return;
        getView().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        ListView listView = (ListView) getView().findViewById(R.id.scheduleListView);
        // A new adapter is built on every call and filled from mListEvents.
        mAdapter = new ScheduleAdapter(getActivity(), false, this);
        if (mListEvents != null && mListEvents.size() != 0)
            mAdapter.addAll(mListEvents);
        mAdapter.setOnClick(this);
        listView.setAdapter(mAdapter);
        getView().findViewById(R.id.layoutNoContent).setVisibility(View.GONE);
    }

    @Override
    public void click(View view, final ScheduleEvent scheduleEvent) {
        // Taps on either the speaker list or the data container open the session details with the
        // event, day and session id.
        switch (view.getId()) {
            case R.id.scheduleSpeakerRecycleView:
            case R.id.scheduleDataContainer:
                Intent intent = new Intent(getActivity(), EventDetailsScheduleActivity.class);
                intent.putExtra("extra.event.id", eventId);
                intent.putExtra("extra.day.id", dayId);
                intent.putExtra("extra.id", (scheduleEvent.getId()));
                startActivity(intent);
                break;
            case R.id.favoriteImageView:
                // The request sends 1 for an event that is not a favorite and 3 for one that
                // already is.
                int value = 1;
                if (scheduleEvent.isFavorite()) {
                    value = 3;
                }
                ScheduleFavoriteRequest request = new ScheduleFavoriteRequest(value,
                        String.valueOf(scheduleEvent.getId()), getSuccessListener(scheduleEvent, (ImageView) view), getErrorListener());
                RequestQueueUtil.addRequest(getActivity(), request);
                break;
        }
    }

    private Response.Listener<JSONObject> getSuccessListener(final ScheduleEvent event, final ImageView imageView) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The icon is chosen from the flag's value before the toggle, and the flag is then
                // flipped to 0 or 1. Both change only after the server answers with success.
                if (event.isFavorite()) {
                    imageView.setImageResource(R.drawable.ic_not_favorite_star);
                } else {
                    imageView.setImageResource(R.drawable.ic_star_favorite);
                }
                event.setFavorite(event.isFavorite() ? 0 : 1);
                mAdapter.notifyDataSetChanged();
                // The toggled event is saved on a cached thread pool, with null as the first
                // argument, so the database write stays off the UI thread.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new ScheduleFavoriteSaveRunnable(null, event));
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response body is logged only when present. Nothing in the UI changes on
                // error, so the icon and flag keep their old state.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(NewScheduleDayFragment.class.getSimpleName(), "getErrorListener : " + new String(error.networkResponse.data));
                }
            }
        };
    }

    @Override
    public void itemClick(Speaker speaker) {
        Intent intent = new Intent(getActivity(), EventDetailsScheduleActivity.class);
        intent.putExtra("extra.event.id", eventId);
        intent.putExtra("extra.day.id", dayId);
        // A speaker tap opens the details of the speaker's session rather than of the row's event.
        intent.putExtra("extra.id", speaker.getSessionId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Sorts in place, so the list inside the EventDay result is reordered too, and returns that
     * same list.
     */
    private List<ScheduleEvent> sortEvents(List<ScheduleEvent> events) {
        Collections.sort(events, getComparatorDesc());
        return events;
    }

    /**
     * Events are ordered ascending by start time only. Collections.sort is stable, so events with
     * equal starts keep their loaded order. For example, starts 300, 100 and 200 become 100, 200,
     * 300.
     */
    private Comparator<ScheduleEvent> getComparatorDesc() {
        return new Comparator<ScheduleEvent>() {
            public int compare(ScheduleEvent o1, ScheduleEvent o2) {
                return ComparisonChain.start()
                        .compare(o1, o2, byStartTime)
                        .result();
            }
        };
    }
}
