/*
 * Lists the favorite sessions of one event from the local database and lets each row toggle its
 * favorite state on the server or open the session details. onCreate registers an
 * UpdateFavoriteReceiver whose refresh callback reloads the list. onActivityCreated reads eventId,
 * shows a loading layout and runs LoadFavoriteScheduleDBTask; the result is posted to the view,
 * which then builds a ScheduleAdapter or just hides the loader when empty. A star tap sends POST
 * or DELETE through Volley. On success the icon and flag flip, the adapter redraws and a local
 * save runs on a thread pool.
 */
package org.brirelia.schedule;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.NewEventScheduleActivity;
import org.brirelia.schedule.new_schedule.ScheduleFavoriteSaveRunnable;
import org.brirelia.schedule.new_schedule.adapter.ScheduleAdapter;
import org.brirelia.schedule.new_schedule.adapter.ScheduleSpeakerAdapter;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class FavoriteScheduleFragment extends Fragment implements OnRefreshFragment, ScheduleAdapter.OnClick, ScheduleSpeakerAdapter.OnItemClickListener {

    public static final String FRAGMENT_TAG = FavoriteScheduleFragment.class.getSimpleName();

    /**
     * Assigned in onActivityCreated; it reads 0 until then.
     */
    private long eventId;
    private ScheduleAdapter mAdapter;
    /**
     * Written from the task's onResult, which may run off the main thread, so all view work on it
     * is posted to the view.
     */
    private List<ScheduleEvent> mListEvents;
    private UpdateFavoriteReceiver mUpdateFavoriteReceiver;
    private IntentFilter mIntentFilter = new IntentFilter(UpdateFavoriteReceiver.ACTION_UPDATE);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String trackingId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingId);
        tracker.setScreenName("FavoriteScheduleFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("FavoriteScheduleFragment")
                .build());
    }

    /**
     * The id goes into the arguments, which onActivityCreated reads when there is no saved state.
     */
    public static FavoriteScheduleFragment newInstance(long eventId) {
        FavoriteScheduleFragment fragment = new FavoriteScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("eventId", eventId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("eventId", eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the activity here and unregistered in onDestroy. It
        // therefore stays active while the fragment exists, even when its view is gone, which is
        // why result handling checks getView() for null.
        mUpdateFavoriteReceiver = new UpdateFavoriteReceiver();
        mUpdateFavoriteReceiver.setOnRefreshListener(this);
        getActivity().registerReceiver(mUpdateFavoriteReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mUpdateFavoriteReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.new_fragment_schedule_day, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both branches use the key "eventId", the same key written by newInstance and
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
        } else {
            eventId = getArguments().getLong("eventId");
        }

        // The loading layout stays visible until the task's result is handled.
        if (getView() != null) {
            getView().findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            executeFavoriteTask();
        }
    }

    private void executeFavoriteTask() {
        LoadFavoriteScheduleDBTask loadScheduleTask = new LoadFavoriteScheduleDBTask(getActivity(), eventId) {

            @Override
            protected void onResult(EventDay result) {
                // The list is null when the database query threw, because getFavorite returns null
                // in that case.
                mListEvents = result.getListEvent();
                final View view = getView();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // On a null or empty result only the loader is hidden; the no-content
                            // layout keeps whatever visibility the layout file gives it.
                            if (mListEvents != null && mListEvents.size() > 0) {
                                initView();
                            } else {
                                view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        loadScheduleTask.execute();
    }

    /**
     * A new adapter is built on every call, so each refresh replaces the rows instead of appending
     * to them.
     */
    private void initView() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            ListView scheduleListView = (ListView) view.findViewById(R.id.scheduleListView);
            mAdapter = new ScheduleAdapter(getActivity(), true, this);
            if (mListEvents != null && mListEvents.size() != 0) {
                mAdapter.addAll(mListEvents);
            }
            mAdapter.setOnClick(this);
            scheduleListView.setAdapter(mAdapter);
            // The no-content layout is hidden only here, once there are rows to show.
            view.findViewById(R.id.layoutNoContent).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        executeFavoriteTask();
    }

    @Override
    public void click(View view, ScheduleEvent scheduleEvent) {
        // The favorite star toggles its state, while taps on the row body or its speaker list open
        // the session details.
        switch (view.getId()) {
            case R.id.favoriteImageView:
                // The method follows the current flag. A favorite event sends DELETE to remove it,
                // and a non-favorite one sends POST to add it.
                int method = scheduleEvent.isFavorite() ? Request.Method.DELETE : Request.Method.POST;
                ScheduleFavoriteRequest favoriteRequest = new ScheduleFavoriteRequest(method, String.valueOf(scheduleEvent.getId()),
                        getSuccessListener(scheduleEvent, (ImageView) view), getErrorListener());
                RequestQueueUtil.addRequest(getActivity(), favoriteRequest);
                break;
            case R.id.scheduleDataContainer:
            case R.id.scheduleSpeakerRecycleView:
                Intent previewMessage = new Intent(getActivity(), EventDetailsScheduleActivity.class);
                previewMessage.putExtra("extra.event.id", eventId);
                previewMessage.putExtra("extra.day.id", scheduleEvent.getDayId());
                previewMessage.putExtra("extra.id", scheduleEvent.getId());
                startActivity(previewMessage);
                break;
        }
    }

    /**
     * The local flag changes only after the server succeeds, and the icon is chosen from the old
     * state. Example: a favorite event gets the not-favorite star and setFavorite(0). The row
     * stays in this list with its new icon until the next reload.
     */
    private Response.Listener<JSONObject> getSuccessListener(final ScheduleEvent event, final ImageView imageView) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (event.isFavorite()) {
                    imageView.setImageResource(R.drawable.ic_not_favorite_star);
                } else {
                    imageView.setImageResource(R.drawable.ic_star_favorite);
                }
                event.setFavorite(event.isFavorite() ? 0 : 1);
                mAdapter.notifyDataSetChanged();
                // The runnable runs on a pool thread rather than on the main thread, where Volley
                // delivers responses.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new ScheduleFavoriteSaveRunnable(getActivity(), event));
            }
        };
    }

    /**
     * The error listener only logs the server's response body, so the icon and flag stay as they
     * were.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null)
                    Log.e(FavoriteScheduleFragment.class.getSimpleName(), "getErrorListener : " + new String(error.networkResponse.data));
            }
        };
    }

    @Override
    public void itemClick(Speaker speaker) {
        Intent previewMessage = new Intent(getActivity(), EventDetailsScheduleActivity.class);
        previewMessage.putExtra("extra.event.id", eventId);
        // The day id comes from the host activity, so this fragment must be hosted by
        // NewEventScheduleActivity or the cast throws.
        previewMessage.putExtra("extra.day.id", ((NewEventScheduleActivity)getActivity()).getDayId());
        previewMessage.putExtra("extra.id", speaker.getSessionId());
        startActivity(previewMessage);
    }
}
