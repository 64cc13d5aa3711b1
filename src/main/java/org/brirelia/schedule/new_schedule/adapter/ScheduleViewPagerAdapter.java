/*
 * Supplies one schedule day page per thread title to a ViewPager, pairing titleThreads and days by
 * the same index. Each page is a NewScheduleDayFragment built for the event id, the thread title,
 * the day value and the position.
 */
package org.brirelia.schedule.new_schedule.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import org.brirelia.schedule.new_schedule.fragment.NewScheduleDayFragment;

public class ScheduleViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mTitleThreads;
    private List<Long> mDays;
    private long mEventId;

    public ScheduleViewPagerAdapter(FragmentManager fm, List<String> titleThreads, long eventId, List<Long> days) {
        super(fm);
        mTitleThreads = titleThreads;
        mEventId = eventId;
        mDays = days;
    }

    @Override
    public Fragment getItem(int position) {
        // mDays must have at least as many entries as mTitleThreads, since the page count is taken
        // from the titles alone.
        return NewScheduleDayFragment.newInstance(mEventId, mTitleThreads.get(position), mDays.get(position), position);
    }

    @Override
    public int getCount() {
        return mTitleThreads != null ? mTitleThreads.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleThreads.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
