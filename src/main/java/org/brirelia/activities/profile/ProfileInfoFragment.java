/*
 * getInstance puts the Profile in the arguments and onCreate reads it back. onViewCreated builds
 * the activities list from it through ActivityUtils and hands both to ProfileActivityAdapter,
 * which reports header taps to onClick and row taps to onItemClick. onClick turns each contact or
 * social button into a dial, view or screen intent. onItemClick looks the tapped row up in the
 * same activities list that the adapter was given.
 */
package org.brirelia.activities.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.activities.profile.fragment.adapter.ProfileActivityAdapter;
import org.brirelia.activities.profile.fragment.api.ActivityUtils;
import org.brirelia.activities.profile.fragment.api.EActivity;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.L;

/**
 * The information page of the legacy profile screen: a header with the profile (contacts, social
 * links, tags, status, QR code for the user's own profile, actions) followed by the user's events
 * and train check-ins, newest first. A tapped event is opened through the app observable (1010),
 * a tapped check-in opens the train's page.
 */
public class ProfileInfoFragment extends Fragment implements View.OnClickListener,
        ProfileActivityAdapter.OnProfileItemClickListener {

    /**
     * Argument key for the Profile; it is private, so only getInstance puts it.
     */
    private static final String PROFILE = "profile_info_profile";

    private Profile profile;
    private List<IActivity> activities;

    /**
     * The profile is kept in the arguments, so it survives the system recreating the fragment.
     */
    public static ProfileInfoFragment getInstance(Profile profile) {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PROFILE, profile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the profile stays null and onViewCreated shows the empty view instead
        // of the list.
        if (getArguments() != null) {
            profile = getArguments().getParcelable(PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.profile_info_list);
        View empty = view.findViewById(R.id.profile_info_empty);
        // The adapter's header needs a profile with an id.
        if (profile == null || profile.getId() == null) {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        empty.setVisibility(View.GONE);
        // onItemClick indexes into this same list with the position the adapter reports.
        activities = ActivityUtils.getUserActivity(profile);
        ProfileActivityAdapter adapter = new ProfileActivityAdapter(getActivity(), activities, profile);
        adapter.setOnClickListener(this);
        adapter.setOnProfileItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Each pair of ids (ShowProfile and AddToFriends) leads to the same page, and a contact
        // opens only when the profile has a value for it, so tapping an empty one does nothing.
        switch (v.getId()) {
            case R.id.facebookShowProfile:
            case R.id.facebookAddToFriends:
                if (!TextUtils.isEmpty(profile.getFacebook())) {
                    // Facebook and VK keep only an id, which is appended to the network's profile
                    // address.
                    openUri("https://www.facebook.com/profile/" + profile.getFacebook());
                }
                break;
            case R.id.vkShowProfile:
            case R.id.vkAddToFriends:
                if (!TextUtils.isEmpty(profile.getVk())) {
                    openUri("https://vk.com/id" + profile.getVk());
                }
                break;
            case R.id.twitterShowProfile:
            case R.id.twitterAddToFriends:
                // The stored value is already the profile's link.
                if (!TextUtils.isEmpty(profile.getTwitter())) {
                    openUri(profile.getTwitter());
                }
                break;
            case R.id.googleShowProfile:
            case R.id.googleAddToFriends:
                if (!TextUtils.isEmpty(profile.getGPlus())) {
                    openUri(profile.getGPlus());
                }
                break;
            case R.id.profileWebL:
                if (!TextUtils.isEmpty(profile.getSite())) {
                    openUri(profile.getSite());
                }
                break;
            case R.id.profileEMailL:
                if (!TextUtils.isEmpty(profile.getEmail())) {
                    openUri("mailto:" + profile.getEmail());
                }
                break;
            case R.id.profileSkypeL:
                if (!TextUtils.isEmpty(profile.getSkype())) {
                    // The skype: scheme with ?call asks an installed Skype client to start a call;
                    // when no app takes it, openUri only logs.
                    openUri("skype:" + profile.getSkype() + "?call");
                }
                break;
            case R.id.callButton:
                if (!TextUtils.isEmpty(profile.getPhone())) {
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed; trim
                    // drops spaces around the stored number.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + profile.getPhone().trim())));
                }
                break;
            case R.id.imgEditProfile: {
                Intent intent = new Intent(getActivity(), EditActivity.class);
                // The editor always edits the signed-in user, whichever profile this page shows.
                intent.putExtra(BaseApplication.KEY_PROFILE_ID, InfoActivity.MY_PROFILE);
                startActivity(intent);
                break;
            }
            case R.id.meetingButton: {
                Intent intent = new Intent(getActivity(), TimePlanActivity.class);
                // The planner is told by the profile's id which user the meeting is with.
                intent.putExtra(TimePlanActivity.KEY_USER_ID, profile.getId());
                startActivity(intent);
                break;
            }
            case R.id.sendMessageButton:
                // The private chat is opened by the profile screen hosting this page.
                if (getActivity() instanceof InfoActivity) {
                    ((InfoActivity) getActivity()).onSendMessage(v);
                }
                break;
        }
    }

    /**
     * Every external link goes through here; when no installed app handles the intent, the tap is
     * logged instead of crashing the screen.
     */
    private void openUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            L.e("nothing opens " + uri);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Ignores taps that arrive before the list is built or with a position outside it.
        if (activities == null || position < 0 || position >= activities.size()) {
            return;
        }
        IActivity activity = activities.get(position);
        // Rows are either events or check-ins: anything that is not EActivity.EVENT is cast to
        // Checkin, so a new activity type needs its own branch here.
        if (activity.getActivityType() == EActivity.EVENT) {
            Event event = (Event) activity;
            BaseApplication app = (BaseApplication) getActivity().getApplicationContext();
            // The event id travels in the observable's id field, as for every 1010 command.
            app.getObservable().setUserId(String.valueOf(event.getEventId()));
            app.getObservable().setValue(1010);
        } else {
            openTrain((Checkin) activity);
        }
    }

    private void openTrain(Checkin checkin) {
        // Inside a tab group the host has a parent activity, and the intent is built on that
        // parent so the train page opens within the group.
        Activity host = getActivity();
        Intent intent = new Intent(host.getParent() != null ? host.getParent() : host,
                org.brirelia.activities.train.InfoActivity.class);
        // Only the calendar day of the departure time is passed, formatted as yyyy-MM-dd in the
        // device's time zone with US digits.
        intent.putExtra(BaseApplication.KEY_DATE_KEY,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(checkin.getDepartTime())));
        intent.putExtra(BaseApplication.KEY_TRAIN_NUMBER, checkin.getTrainNumber());
        intent.putExtra(BaseApplication.KEY_DEPART_STATION, checkin.getDepartStation());
        intent.putExtra(BaseApplication.KEY_ARRIVE_STATION, checkin.getArriveStation());
        // startChildActivity keeps the train page on the tab group's own stack; outside a group a
        // normal activity start is used.
        if (host.getParent() instanceof TabGroupActivity) {
            ((TabGroupActivity) host.getParent()).startChildActivity(
                    org.brirelia.activities.train.InfoActivity.class.getName(), intent);
        } else {
            startActivity(intent);
        }
    }
}
