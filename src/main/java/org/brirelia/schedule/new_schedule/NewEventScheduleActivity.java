/*
 * Builds the tab strip once in onCreate and swaps a single fragment in R.id.fragment_container
 * whenever a tab is selected. The day list comes from the intent, or from the open event of
 * EventProxyUtil when the ids agree, and the event id falls back to the open event's. Each day tab
 * shows a NewEventScheduleTabFragment for its day stamp, the last tab a FavoriteScheduleFragment,
 * and the selected tab and day id survive recreation through the saved state.
 */
package org.brirelia.schedule.new_schedule;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.schedule.FavoriteScheduleFragment;
import org.brirelia.schedule.new_schedule.fragment.NewEventScheduleTabFragment;
import org.brirelia.utils.EventProxyUtil;

/**
 * The agenda of an event (extra "extra.event.id"): one tab per event day (extra
 * "extra.schedule.ids", the day stamps in seconds, or else the open event's schedule) showing that
 * day's threads, and a last tab with the sessions the user marked as favourite.
 */
public class NewEventScheduleActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Long extra; 0 or absent means the open event is used.
     */
    public static final String EXTRA_EVENT_ID = "extra.event.id";
    /**
     * Integer list of day stamps in seconds, one tab each, in this order.
     */
    public static final String EXTRA_SCHEDULE_IDS = "extra.schedule.ids";

    private static final String STATE_SELECTED_TAB = "selected_tab";
    private static final String STATE_DAY_ID = "day_id";

    private long mEventId;
    /**
     * Day stamps in tab order; tab i is day i while i is below the size, and the next tab is
     * favourites.
     */
    private final List<Integer> mDays = new ArrayList<>();
    private long mDayId;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event_schedule);

        mEventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
        Event openEvent = EventProxyUtil.getEventProxy().getOpenEvent();
        ArrayList<Integer> days = getIntent().getIntegerArrayListExtra(EXTRA_SCHEDULE_IDS);
        // An explicit day list wins; the open event's schedule is used only when no event id was
        // passed or it is that same event, so another event's days are never shown.
        if (days != null) {
            mDays.addAll(days);
        } else if (openEvent != null && openEvent.getSchedule() != null
                && (mEventId == 0 || openEvent.getEventId() == mEventId)) {
            for (Integer day : openEvent.getSchedule()) {
                mDays.add(day);
            }
        }
        // Done after the day check, so a missing id still matched the open event above.
        if (mEventId == 0 && openEvent != null) {
            mEventId = openEvent.getEventId();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The event's name appears only when it is the open event; otherwise the generic
            // agenda title is used.
            if (openEvent != null && openEvent.getEventId() == mEventId && !TextUtils.isEmpty(openEvent.getName())) {
                actionBar.setTitle(openEvent.getName());
            } else {
                actionBar.setTitle(R.string.event_action_title_agenda);
            }
        }

        initTabs(savedInstanceState);
    }

    private void initTabs(Bundle savedInstanceState) {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM EEE", UserPreferences.getLocale());
        for (Integer day : mDays) {
            // Stamps are seconds; multiplying by 1000L makes the product long, so a stamp such as
            // 1,700,000,000 does not overflow int.
            mTabLayout.addTab(mTabLayout.newTab().setText(dayFormat.format(new Date(day * 1000L))));
        }
        // Always added, so there is at least one tab and the clamp below never reaches -1.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.schedule_favorites));

        int selected = 0;
        // After recreation the saved tab and day come back; on a fresh start the first day is
        // current.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getInt(STATE_SELECTED_TAB, 0);
            mDayId = savedInstanceState.getLong(STATE_DAY_ID, 0);
        } else if (!mDays.isEmpty()) {
            mDayId = mDays.get(0);
        }
        // The listener is attached before selecting, so select() reaches showTab.
        mTabLayout.addOnTabSelectedListener(this);
        // Clamped in case the saved position lies past the last tab, e.g. when fewer days arrive
        // this time.
        TabLayout.Tab tab = mTabLayout.getTabAt(Math.min(selected, mTabLayout.getTabCount() - 1));
        if (tab != null) {
            // A tab that is already selected does not report onTabSelected again, so its content
            // is shown directly.
            if (tab.isSelected()) {
                showTab(tab.getPosition());
            } else {
                tab.select();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_TAB, mTabLayout.getSelectedTabPosition());
        outState.putLong(STATE_DAY_ID, mDayId);
    }

    /**
     * The day shown last; the favourites tab keeps the day that was open before it.
     */
    public long getDayId() {
        return mDayId;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showTab(int position) {
        Fragment fragment;
        // Positions past the day list open the favourites screen.
        if (position < mDays.size()) {
            mDayId = mDays.get(position);
            fragment = NewEventScheduleTabFragment.getInstance(mDays.get(position), mEventId);
        } else {
            fragment = FavoriteScheduleFragment.newInstance(mEventId);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The day screens put their thread pages into this activity's fragment manager, so those
        // pages go together with the day they belong to.
        List<Fragment> shown = fragmentManager.getFragments();
        if (shown != null) {
            for (Fragment old : shown) {
                if (old != null) {
                    transaction.remove(old);
                }
            }
        }
        transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        // Commits even when state was already saved, accepting that this change may be lost; on
        // recreation initTabs shows the saved tab again.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back instead of opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
