/*
 * Hosts three tabs (meetings the user sent, meetings sent to the user, meetings from QR) in a
 * pager with a tab indicator and a sliding tab strip, all bound to one date window. On view
 * creation, init computes a wide default window, builds new fragments, titles and pager, then runs
 * LoadUserTimePlanTask. That task stores its result in the meeting proxy before the pager is
 * rebuilt, so the lists query fresh data. Picking a day narrows the window to that day and repeats
 * the fragment, pager and load steps. updateList reruns the whole init. A ViewFlipper shows child
 * 2 while loading and child 0 once done.
 */
package org.brirelia.activities.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.brirelia.R;
import org.brirelia.activities.meeting.api.LoadUserTimePlanTask;
import org.brirelia.activities.profile.EditActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.dialog.DatePickerDialog;
import org.brirelia.taxi.view.SlidingTabLayout;
import org.brirelia.utils.DateUtils;
import org.brirelia.utils.L;

public class MyMeetingListFragment extends Fragment implements DatePickerDialog.OnDatePickListener, UpdateListListener {
    public static final String TAG = MyMeetingListFragment.class.getSimpleName();

    /**
     * All three are replaced by new instances each time initFragment runs.
     */
    private FromQrMeetingFragment fromQrMeetingFragment;
    private MyMeetingFragment ownerMeetingList;
    private MyMeetingFragment meetingList;

    /**
     * Window bounds in epoch seconds, copied into each new list fragment's arguments.
     */
    private long startDate;
    private long endDate;

    private List<String> tabsTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_my_meetings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now getView() is set, which initPager and initWidget need.
        init();

        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("MyMeetingListFragment");
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("open_screen")
                .setLabel("My Meeting List Fragment").build());
    }

    private void init() {
        // initDate must precede initFragment, which copies the dates into arguments; initTabs must
        // precede initPager, whose adapter reads the tab count. Time 0 is passed to the first
        // load.
        initDate();
        initFragment();
        initTabs();
        initPager();
        initWidget(0);
    }

    private void initFragment() {
        ownerMeetingList = MyMeetingFragment.newInstance(true, startDate, endDate);
        meetingList = MyMeetingFragment.newInstance(false, startDate, endDate);
        fromQrMeetingFragment = new FromQrMeetingFragment();

    }

    private void setDateToFragment() {
        if (ownerMeetingList != null) {
            ownerMeetingList.setStartDate(startDate).setEndDate(endDate);
        }

        if (meetingList != null) {
            meetingList.setStartDate(startDate).setEndDate(endDate);
        }
    }

    private void initTabs() {
        tabsTitle = new ArrayList<String>();
        tabsTitle.add(getString(R.string.from_my_to_other).toUpperCase());
        tabsTitle.add(getString(R.string.to_my_from_other).toUpperCase());
        tabsTitle.add(getString(R.string.from_qr).toUpperCase());
    }

    private void initPager() {
        View view = getView();
        if (view != null) {
            ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
            // Uses the activity's fragment manager, not the child one; a new adapter is built on
            // every call.
            MyMeetingListFragment.FragmentAdapter adapter = new MyMeetingListFragment.FragmentAdapter(getActivity().getSupportFragmentManager());
            pager.setAdapter(adapter);
            TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
            tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    // Every tab gets the same blue indicator.
                    return getResources().getColor(R.color.blue);
                }
            });
            tabs.setDistributeEvenly(true);
            // A limit of 3 covers all three tabs, so every list stays alive.
            pager.setOffscreenPageLimit(3);
            tabs.setViewPager(pager);
            adapter.notifyDataSetChanged();
        }
    }

    private class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Fixed when the adapter is built, so tabsTitle must already be filled.
         */
        private int mCount = tabsTitle.size();

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instances, so a new set exists only after initFragment; positions
            // 2 and above give the QR fragment.
            return position == 0 ? ownerMeetingList : position == 1 ? meetingList : fromQrMeetingFragment;
        }

        /**
         * The fragments of each new set (a picked day) are new pages: the manager keeps a page
         * under its id, and would show the old set's fragment again under a position's id.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(getItem(position));
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }
    }

    private void setSearchDay(Date date) {
        // Does nothing before the view exists; the text is formatted with DateUtils.sdf.
        if (getView() != null) {
            String currentDateAndTime = DateUtils.sdf.format(date);
            TextView currentTime = (TextView) getView().findViewById(R.id.textInviteCurrentTime);
            currentTime.setText(currentDateAndTime);
        }
    }

    private void initDate() {
        // Hour and minute are zeroed; seconds and milliseconds stay from now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The window opens 120 days (10,368,000 s) before that moment and closes 23 hours plus 90
        // days after it, a span of 18,226,800 s.
        startDate = (c.getTimeInMillis() - (120L * 24 * 60 * 60 * 1000)) / 1000;
        c.add(Calendar.HOUR_OF_DAY, 23);
        endDate = (c.getTimeInMillis() + (90L * 24 * 60 * 60 * 1000)) / 1000;
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // The month goes straight into Calendar.MONTH, so it is taken as zero-based.
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        setSearchDay(c.getTime());
        // Same as startDate; it is passed to the load task as its time.
        long time = c.getTimeInMillis() / 1000;
        startDate = c.getTimeInMillis() / 1000;
        c.add(Calendar.HOUR_OF_DAY, 23);
        // The window runs from 0:00 to 23 hours later, a span of 82,800 s, so the day's last hour
        // falls outside it.
        endDate = c.getTimeInMillis() / 1000;
        // New fragments carry the picked window; the adapter's identity-based ids make the pager
        // show them.
        initFragment();
        initPager();
        initWidget(time);
    }

    private void initWidget(long time) {
        if (getView() != null) {
            final ViewFlipper viewFlipper = (ViewFlipper) getView().findViewById(R.id.viewFlipperMeeting);
            // Child 2 is shown while the task runs.
            viewFlipper.setDisplayedChild(2);

            LoadUserTimePlanTask task = new LoadUserTimePlanTask() {

                @Override
                protected void onResult(List<MeetingVO> result) {
                    L.e(result.size() + ": result.size()");
                    MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                    // The proxy is updated before initPager, so the new adapter's fragments query
                    // the loaded meetings.
                    meetingProxy.updateMeeting(result);

                    if (isAdded()) {
                        // UI changes are posted to the main thread and made only while attached;
                        // if detached, child 1 is set directly.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initPager();
                                viewFlipper.setDisplayedChild(0);
                            }
                        });
                    } else {
                        viewFlipper.setDisplayedChild(1);
                    }
                }

                @Override
                protected void onError(Exception ex) {
                    // As in onResult, the activity is used only while the fragment is added; on
                    // error the flipper goes back to child 0.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewFlipper.setDisplayedChild(0);
                            }
                        });
                    }
                }
            };
            // The time must be set before execute.
            task.setTime(time);
            task.execute();
        }
    }

    public void openEditProfile() {
        final ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();

        if (profile != null) {
            // Runs only when a profile is loaded and the activity has a parent; EditActivity gets
            // "-1" as the profile id.
            if (getActivity().getParent() != null) {
                final Intent previewMessage = new Intent(getActivity().getParent(), EditActivity.class);
                previewMessage.putExtra("key_profile_id", "-1");
                startActivity(previewMessage);
            }
        }
    }

    @Override
    public void updateList() {
        // Resets the window to the default range, dropping any picked day, and starts a new load
        // with time 0.
        init();
    }
}
