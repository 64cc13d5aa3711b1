/*
 * Shows the speakers of the event currently open in the shared event proxy and restores the
 * activity title when stopped. onCreate sets the title and asks the server for the speakers.
 * onCreateView builds the list and fills it at once from the local database. A successful reply is
 * shown straight away and then saved to the database on a pool thread. That save triggers
 * onRefresh, and onRefresh reloads the list from the database. The database path also attaches
 * each speaker's schedule entries, which the server path does not.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.adapter.EventSpeakersAdapter;
import org.brirelia.activities.event.search.map.api.SpeakersRequest;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.utils.SaveSpeakersToDbRunnable;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class EventSpeakersFragment extends Fragment implements EventSpeakersAdapter.OnItemClickListener, OnRefreshFragment{

    /**
     * Tag under which callers can add or find this fragment.
     */
    public static final String FRAGMENT_TAG = EventSpeakersFragment.class.getSimpleName();
    private EventSpeakersAdapter mEventSpeakersAdapter;
    private TextView mNoSpeakersTextView;
    /**
     * Activity title from before this screen opened; put back in onStop.
     */
    private CharSequence mPreviousTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists, so the title changes as soon as the fragment is created.
        initActionBar();

        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();

        // With no open event no request is sent, and the list stays empty.
        if (event != null) {
            SpeakersRequest speakersRequest = new SpeakersRequest(String.valueOf(event.getEventId()), getSuccessSpeakersListener(), getErrorListener());
            RequestQueueUtil.addRequest(getActivity(), speakersRequest);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_speakers, container, false);

        RecyclerView eventSpeakersRecyclerView = (RecyclerView) view.findViewById(R.id.eventSpeakersRecyclerView);
        mNoSpeakersTextView = (TextView) view.findViewById(R.id.noSpeakersTextView);

        mEventSpeakersAdapter = new EventSpeakersAdapter(getActivity());
        mEventSpeakersAdapter.setOnItemClickListener(this);
        eventSpeakersRecyclerView.setAdapter(mEventSpeakersAdapter);
        eventSpeakersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Fills the list from rows already stored, before the network reply arrives.
        initList();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // onStop restores the title, so the previous screen gets its title back whenever this one
        // leaves the foreground.
        reInitActionBar();
    }

    private Response.Listener<JSONArray> getSuccessSpeakersListener() {

        return new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.e(getTag(), "response : " + response);
                // A null or empty reply leaves the list and the "no speakers" text untouched.
                if (response != null && response.length() != 0) {
                    // Gson maps the JSON array to a list through a TypeToken, because the generic
                    // element type is lost at runtime.
                    List<CheckInPeopleResponse> speakerList = GsonUtils.getGson().fromJson(
                            response.toString(),
                            new TypeToken<List<CheckInPeopleResponse>>() {
                            }.getType());
                    mEventSpeakersAdapter.setSpeakerList(speakerList);
                    mNoSpeakersTextView.setVisibility(View.GONE);

                    EventProxy eventProxy = EventProxyUtil.getEventProxy();
                    Event event = eventProxy.getOpenEvent();

                    // The speakers are saved under the event id of the currently open event. This
                    // fragment is the refresh target, so after the save initList runs again with
                    // data from the database.
                    SaveSpeakersToDbRunnable runnable = new SaveSpeakersToDbRunnable(getActivity(),
                            speakerList, event.getEventId());
                    runnable.setOnRefreshFragment(EventSpeakersFragment.this);
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(runnable);
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isAdded() && error != null && error.getMessage() != null) {
                    L.d(error.getMessage());
                    // Only a failed host lookup shows the no-connection toast; other errors are
                    // just logged.
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    error.getStackTrace();
                    error.printStackTrace();
                }
            }
        };
    }

    @Override
    public void itemClick(CheckInPeopleResponse speaker) {
        // A user id of 0 means there is no profile to open, so the tap is ignored.
        if (speaker != null && speaker.getUserId() != 0) {
            openUserProfile(String.valueOf(speaker.getUserId()));
        }
    }

    private void openUserProfile(String userId) {
        Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
        // The profile screen reads the id as a string extra under "key_profile_id".
        previewMessage.putExtra("key_profile_id", userId);
        startActivity(previewMessage);
    }

    private void initActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            mPreviousTitle = actionBar.getTitle();
            actionBar.setTitle("SPEAKERS");
        }
    }

    private void reInitActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // An empty or never-captured previous title is not restored, so the bar keeps "SPEAKERS".
        if (actionBar != null && !TextUtils.isEmpty(mPreviousTitle)) {
            actionBar.setTitle(mPreviousTitle);
        }
    }

    @Override
    public void onRefresh() {
        // Called after the background save, so it reloads from the database what the server
        // returned.
        initList();
    }

    private void initList() {
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();

        if (event != null) {
           try {
               // Selects the stored people of the open event that are flagged as speakers
               // (is_speaker = 1). This query runs on the calling thread.
               List<CheckInPeopleResponse> speakerList = OpenHelperManager
                       .getHelper(getActivity(), DatabaseHelper.class)
                       .getDao(CheckInPeopleResponse.class)
                       .queryBuilder()
                       .where()
                       .eq("event_id", event.getEventId())
                       .and()
                       .eq("is_speaker", 1)
                       .query();

               // Zero matching rows leave the adapter and the "no speakers" text as they were. A
               // null adapter means the view has not been built yet.
               if (mEventSpeakersAdapter != null && speakerList.size() != 0) {

                   for (CheckInPeopleResponse speaker : speakerList) {
                       // One query per speaker, matched on the speaker's row id and not on the
                       // user id, to collect that speaker's schedule entries for this event.
                       List<ScheduleEvents> scheduleEventList = OpenHelperManager
                               .getHelper(getActivity(), DatabaseHelper.class)
                               .getDao(ScheduleEvents.class)
                               .queryBuilder()
                               .where()
                               .eq("event_id", event.getEventId())
                               .and()
                               .eq("speaker_id", speaker.getId())
                               .query();

                       // The schedule list is only set when entries exist, so speakers without
                       // sessions keep whatever value they already held.
                       if (scheduleEventList != null && scheduleEventList.size() > 0) {
                           speaker.setScheduleThemeList(scheduleEventList);
                       }
                   }

                   mEventSpeakersAdapter.setSpeakerList(speakerList);
                   mNoSpeakersTextView.setVisibility(View.GONE);
               }
           }catch (SQLException e) {
               // A database error is logged, and the list keeps its previous contents.
               L.e(e.toString());
           }

        }
    }
}
