/*
 * Shows one meeting's details (avatar, name, time, day, message and place), looked up by request
 * id from the meeting proxy, and below them a two-page pager of note fragments for the same
 * meeting. onStart takes the id from the MEETING_ID argument, or else from currentMeetingId, which
 * onCreate restores and onSaveInstanceState writes back. updateArticleView fills the views, stores
 * the id and rebuilds the pager. initPageIndecator fills the title list before building the
 * adapter, because the adapter reads its page count once, when it is constructed. An analytics
 * open-screen event is sent each time the view is created.
 */
package org.brirelia.activities.meeting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.brirelia.R;
import org.brirelia.model.Model;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

public class MyMeetingDetailsFragment extends Fragment {
    /**
     * The same key carries the id in the fragment arguments and in the saved instance state.
     */
    public static final String MEETING_ID = "position";
    /**
     * -1 means no meeting has been shown; in that case, without arguments, onStart fills nothing.
     */
    private int currentMeetingId = -1;
    /**
     * Null until initRecordTitle runs; FragmentAdapter reads its size when constructed, so the
     * titles must exist first.
     */
    private List<String> title;

    /**
     * No arguments are set here, so onStart shows a meeting only if arguments are added later or
     * an id was restored.
     */
    public static MyMeetingDetailsFragment getInstance() {
        MyMeetingDetailsFragment mmdf = new MyMeetingDetailsFragment();
        return mmdf;
    }

    protected ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's params are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_mymeeting_details, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String id = getResources().getString(R.string.ga_trackingId);
        // A new tracker is made on every view creation, and one open_screen event is sent with it.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("MyMeetingDetailsFragment");
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("open_screen")
                .setLabel("My Meeting Details Fragment").build());
    }

    @Override
    public void onStart() {
        L.d("on start");
        L.d("currentMeetingId: " + currentMeetingId);
        Bundle args = getArguments();
        // Arguments win over a restored id; Bundle.getInt returns 0 if the key is absent.
        if (args != null) {

            updateArticleView(args.getInt(MEETING_ID));
            L.d("args != null: " + String.valueOf(!(args == null)));

        } else if (currentMeetingId != -1) {
            updateArticleView(currentMeetingId);
            L.d("args != null: " + String.valueOf(!(args == null)));
        }
        super.onStart();
    }

    /**
     * Needs a created view, since every lookup goes through getView(). If the proxy has no meeting
     * for the id, the fields keep their old text, but the id is still stored and the pager is
     * rebuilt.
     */
    public void updateArticleView(int position) {
        L.d("update view");
        View view = getView();

        MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
        MeetingVO meetingObj = proxy.getMeetingByRequestId(position);
        L.d("meetingObj is null: " + (meetingObj == null));
        if (meetingObj != null) {
            String userAvatar = meetingObj.getUserAvatarUrl();
            ImageView avatarView = (ImageView) view.findViewById(R.id.userAvatar1);
            // A null or empty URL falls back to the default avatar, set as background rather than
            // image.
            if (userAvatar != null && userAvatar.length() > 0) {
                EWLoader.load(getActivity(), userAvatar, avatarView);
            } else {
                avatarView.setBackgroundResource(R.drawable.default_avatar_big);
            }

            String userName = meetingObj.getFirstName() + " " + meetingObj.getLastName();
            TextView userNameView = (TextView) view.findViewById(R.id.textViewEventDate);
            userNameView.setText(userName);

            TextView meetingTime = (TextView) getView().findViewById(R.id.textViewTimeMeeting);
            meetingTime.setText(getMeetingTime(meetingObj));

            TextView meetingDay = (TextView) getView().findViewById(R.id.textInviteCurrentTime);
            meetingDay.setText(getMeetingDay(meetingObj));

            TextView meetingMsg = (TextView) getView().findViewById(R.id.textViewMsg);
            meetingMsg.setText(meetingObj.getMessage());

            String plase = meetingObj.getWhere();
            TextView placeText = (TextView) getView().findViewById(R.id.textViewPlace1);
            placeText.setText(plase);

        }
        // Stored even when no meeting was found, so the note pages and a later onStart use this
        // id.
        currentMeetingId = position;
        initPageIndecator(view);
    }


    private void initPageIndecator(View view) {
        initRecordTitle();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pagerM);
        // A new adapter over the child fragment manager on every update; the pager is refreshed by
        // replacement, not by notifying the old adapter.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        // A limit of 3 exceeds the two pages, so both note fragments stay alive while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentAdapter);
        fragmentAdapter.notifyDataSetChanged();
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicatorM);
        indicator.setViewPager(viewPager);
        L.d("initPageIndecator end");
    }

    class FragmentAdapter extends FragmentPagerAdapter {
        private int mCount = title.size();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            L.d("create");
            // Position 0 is the written-note page; any other position gives the recorded-note
            // page, both bound to the current id.
            return position == 0 ? MeetingNoteFragment.getInstance(currentMeetingId) : MeetingNoteRecordFragment.getInstance(currentMeetingId);
        }

        @Override
        public long getItemId(int position) {
            // Packs the meeting id and the page into one key; for meeting 5, page 0 gives 10 and
            // page 1 gives 11. Because the pager adapter finds existing fragments by this id, a
            // new meeting gets new fragments instead of the old meeting's.
            return ((long) currentMeetingId << 1) | position;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The base answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages.
            return super.getItemPosition(object);
        }
    }

    private String getMeetingTime(MeetingVO meeting) {
        // The start date is in seconds and is scaled to milliseconds; the hour is then read in the
        // calendar's default zone. For hour 9, minute 5 the output is "9:05".
        Long value = meeting.getStartDate() * 1000L;
        Calendar myCal = new GregorianCalendar();
        Date date = new Date(value);
        Date parseDate = MeetingActivityNew.toGmtFromZone(date, TimeZone.getTimeZone("GMT").getID());
        myCal.setTime(parseDate);
        return String.format(Locale.US, "%d:%02d", myCal.get(Calendar.HOUR_OF_DAY), myCal.get(Calendar.MINUTE));
    }

    private String getMeetingDay(MeetingVO meeting) {
        Long value = meeting.getStartDate() * 1000L;
        Calendar myCal = new GregorianCalendar();
        Date date = new Date(value);
        Date parseDate = MeetingActivityNew.toGmtFromZone(date, TimeZone.getTimeZone("GMT").getID());
        myCal.setTime(parseDate);
        // Calendar.MONTH is zero-based
        return myCal.get(Calendar.DAY_OF_MONTH) + "." + (myCal.get(Calendar.MONTH) + 1) + "." + myCal.get(Calendar.YEAR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 if no meeting has been shown yet.
        outState.putInt(MEETING_ID, currentMeetingId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The -1 default matches the field's initial value when nothing was saved.
            currentMeetingId = savedInstanceState.getInt(MEETING_ID, -1);
        }
    }

    private List<String> initRecordTitle() {
        // Rebuilt on each pager build; the order must match getItem: 0 is the written note, 1 the
        // recorded note.
        title = new ArrayList<String>();
        title.add("Write a note");
        title.add("Record a note");
        return title;
    }
}
