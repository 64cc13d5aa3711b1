/*
 * Feeds a view pager with one tab per schedule day plus a favorites tab. The constructor appends a
 * sentinel value to the day list, and both getItem and getPageTitle check each entry against it.
 * This picks a favorites fragment or a day fragment, and a fixed title or a formatted date.
 */
package org.brirelia.schedule;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;

public class EventFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Integer> listEventIds;
    private long eventId;
    /**
     * A sentinel compared against the list entries, not a real day.
     */
    private final  int FAVORITE_TAB = 19880722;

    public EventFragmentAdapter(Context context, FragmentManager fm, long id, List<Integer> listEventIds) {
        super(fm);
        this.context = context;
        this.listEventIds = listEventIds;
        // Appends to the list the caller passed in, so that list gains an extra entry unless it already holds one.
        if (!this.listEventIds.contains(FAVORITE_TAB)) {
            this.listEventIds.add(FAVORITE_TAB);
        }
        this.eventId = id;
    }

    @Override
    public Fragment getItem(int position) {
        // Entries other than the sentinel are passed to the day fragment as they are.
        return  listEventIds.get(position).intValue() != FAVORITE_TAB ?
                ScheduleDayFragment.newInstance(eventId, listEventIds.get(position).intValue()) :
                FavoriteScheduleFragment.newInstance(eventId);
    }

    @Override
    public int getCount() {
        return listEventIds.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Entries are seconds since the epoch, multiplied by 1000 for Calendar and Date.
        long time = listEventIds.get(position).longValue();

        String s;

        if (time == FAVORITE_TAB){
            s = "FAVORITE";
        } else {
            if (UserPreferences.getLanguage().equals("ua")) {


                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time * 1000L);

                // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the array:
                // Monday, value 2, reads arr[1].
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                String[] arr = context.getResources().getStringArray(R.array.days_ukr);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM", UserPreferences.getLocale());
                s = simpleDateFormat.format(new Date(time * 1000L))
                        + " \n " + arr[dayOfWeek - 1];
            } else {
                // Other languages use one pattern with a line break between the date and the
                // weekday name.
                SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM \n EEEE", UserPreferences.getLocale());
                s = outFormat.format(new Date(time * 1000L));
            }
        }
        return s;
    }
}
