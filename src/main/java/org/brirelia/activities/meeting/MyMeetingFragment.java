/*
 * Lists meetings in a startDate to endDate window taken from the meeting proxy: the user's own
 * outgoing meetings when isOwner is set, otherwise the incoming ones. A tap on a list item opens
 * the other user's profile, except that an incoming meeting in IN_PROGRESS status sends an invite
 * intent to MainTabActivity. The adapter calls back here to open a meeting's details or to confirm
 * or cancel it. Confirm and cancel post the response on a background task, set the status locally
 * at once, save through the proxy, redraw the list and set 1009 on the application observable. The
 * list is queried once, in onCreateView, from the fields that onCreate reads out of the arguments.
 */
package org.brirelia.activities.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.MainTabActivity;
import org.brirelia.activities.meeting.interfaces.OnSelectedListener;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

public class MyMeetingFragment extends Fragment implements MyMeetingAdapter.OnRowClickListener, MyMeetingAdapter.OnResponseButtonClickListener {
    public static final String TAG = MyMeetingFragment.class.getSimpleName();
    private MyMeetingAdapter mAdapter;
    public static final String IS_OWNER = "is_owner";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    /**
     * Bounds are passed unchanged to the proxy queries; MyMeetingListFragment supplies them as
     * epoch seconds.
     */
    private long endDate;
    private long startDate;

    private boolean isOwner;
    private OnSelectedListener openMeetingDetaild;


    /**
     * Without date arguments, onCreate reads both bounds as 0.
     */
    public static MyMeetingFragment newInstance(boolean isOwner) {
        MyMeetingFragment fragment = new MyMeetingFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_OWNER, isOwner);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MyMeetingFragment newInstance(boolean isOwner, long startDate, long endDate) {
        MyMeetingFragment fragment = new MyMeetingFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_OWNER, isOwner);
        bundle.putLong(START_DATE, startDate);
        bundle.putLong(END_DATE, endDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_meeting_fragment, null);

        MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
        List<MeetingVO> result;
        if (isOwner) {
            // Owner mode lists meetings the user created; otherwise it lists meetings sent to the
            // user.
            result = meetingProxy.getOwnerMeetingList(startDate, endDate);
        } else {
            result = meetingProxy.getMeetingList(startDate, endDate);
        }
        ListView listView = (ListView) view.findViewById(R.id.listViewEvent);

        // The empty view shows when the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.empty));
        // The listener indexes this same list object, which is also handed to the adapter, so a
        // clicked position maps to the shown meeting.
        final List<MeetingVO> list = result;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final MeetingVO meetingObj = list.get(arg2);

                // Owner taps always open the profile, whatever the meeting's status.
                if (isOwner) {
                    openProfile("" + meetingObj.getUserId());
                } else {
                    // A null status, or any status other than IN_PROGRESS, opens the profile
                    // instead of the invite dialog.
                    if (meetingObj.getStatus() != null) {
                        if (meetingObj.getStatus().equals(MeetingEnum.IN_PROGRESS)) {
                            sendIntentToOpenInvaiteDialog(meetingObj);
                        } else {
                            openProfile("" + meetingObj.getUserId());
                        }
                    } else {
                        openProfile("" + meetingObj.getUserId());
                    }
                    L.d("meetingObj.getStatus().name(): " + (meetingObj.getStatus() != null ? meetingObj.getStatus().name() : null));
                }

            }
        });

        L.d("startDate: " + startDate);
        L.d("endDate: " + endDate);

        // This fragment serves as both the row-click and the response-button listener.
        mAdapter = new MyMeetingAdapter(getActivity(), result, this, this);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("MyMeetingFragment");
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("open_screen")
                .setLabel("My Meeting Framgent").build());
    }

    public void openProfile(String userId) {
        // Needs an attached activity; the id travels as a String under key_profile_id.
        final Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", String.valueOf(userId));
        getActivity().startActivity(previewMessage);
    }

    private void sendIntentToOpenInvaiteDialog(MeetingVO meetingObj) {
        // The custom action "message_invaite" on MainTabActivity carries the meeting's fields as
        // extras. Numeric ids and the start date, which stays in seconds, are sent as strings.
        Intent intent = new Intent(getActivity(), MainTabActivity.class);
        intent.setAction("message_invaite");
        L.d("meetingObj.getRequestId(): " + meetingObj.getRequestId());
        L.e(meetingObj.toString());
        intent.putExtra("key_user_id", String.valueOf(meetingObj.getUserId()));
        intent.putExtra("key_first_name", meetingObj.getFirstName());
        intent.putExtra("key_last_name", meetingObj.getLastName());
        intent.putExtra("key_avatar_url", meetingObj.getUserAvatarUrl());
        intent.putExtra("key_company", meetingObj.getCompanyName());
        intent.putExtra("key_position", meetingObj.getPosition());
        intent.putExtra("key_where", meetingObj.getWhere());
        intent.putExtra("request_id", String.valueOf(meetingObj.getRequestId()));
        intent.putExtra("phone", meetingObj.getPhone());
        intent.putExtra("key_msg", meetingObj.getMessage());
        intent.putExtra("key_timeStart", meetingObj.getStartDate() + "");
        getActivity().startActivity(intent);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host is stored as OnSelectedListener here.
            openMeetingDetaild = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Missing date keys read as 0, which overwrites any value set through the setters before
        // onCreate.
        if (bundle != null) {
            isOwner = bundle.getBoolean(IS_OWNER);
            startDate = bundle.getLong(START_DATE);
            endDate = bundle.getLong(END_DATE);
        }
    }

    /**
     * Chainable. It affects only a list built by a later onCreateView, and is overwritten if
     * called before onCreate.
     */
    public MyMeetingFragment setStartDate(long startDate) {
        this.startDate = startDate;
        return this;
    }

    public MyMeetingFragment setEndDate(long endDate) {
        this.endDate = endDate;
        return this;
    }

    @Override
    public void rowClick(MeetingVO meeting) {
        Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
        // The request id goes out as a String under "position".
        intent.putExtra("position", String.valueOf(meeting.getRequestId()));
        getActivity().startActivity(intent);
    }

    @Override
    public void confirm(final MeetingVO meeting) {
        // Response code 1 with empty text is sent off the main thread; the local status change
        // below does not wait for it or check its result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BaseApplication.poster.sendMeetingResponse(String.valueOf(meeting.getRequestId()), 1, "");
                return null;
            }
        }.execute();

        meeting.setStatus(MeetingEnum.DONE);
        saveInvite(meeting);
    }

    @Override
    public void cancel(final MeetingVO meeting) {
        // Same flow as confirm, but with response code 0 and the local status INGNORE.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BaseApplication.poster.sendMeetingResponse(String.valueOf(meeting.getRequestId()), 0, "");
                return null;
            }
        }.execute();

        meeting.setStatus(MeetingEnum.INGNORE);
        saveInvite(meeting);
    }

    private void saveInvite(MeetingVO meeting) {
        MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
        proxy.saveMeeting(meeting);
        // Redraws the rows with the changed status, then sets 1009 on the application's
        // observable.
        mAdapter.notifyDataSetChanged();
        ((BaseApplication) getActivity().getApplicationContext()).getObservable().setValue(1009);
    }
}
