/*
 * Hosts four event tabs in a ViewPager with a tab indicator and reloads event data on every
 * resume. onCreate reads the choose-profile flag and search text from the intent, builds the tab
 * titles, sets up the pager whose adapter sizes itself from those titles, and starts a load. Each
 * load cancels the previous task, and its result is handled on the UI thread by swapping in a
 * fresh adapter and restoring the page. Analytics start and stop are reported in onStart and
 * onStop.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.event.EventType;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

public class EventActivity extends FragmentActivity{

    public static final String SEARCH_CURRENT_VALUE = "search_current_value";

	public static final String CHOOSE_PROFILE = "choose_profile";

	private List<String> tabsTitle;
	private PageIndicator indicator;
	private ViewPager viewPager;
	public boolean isChooseProfile;
	public String value;

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_list);
		
		Bundle data = getIntent().getExtras();
		
		// Without extras, isChooseProfile stays false and value stays null, and that null is
		// passed to the search tab as is.
		if(data != null ) {
			isChooseProfile = data.getBoolean(EventActivity.CHOOSE_PROFILE);
            value = data.getString(EventActivity.SEARCH_CURRENT_VALUE);
            // A missing search string becomes empty text.
            if(value == null) {
                value = "";
            }
		}
        // Order matters: FragmentAdapter reads tabsTitle.size() in its constructor, so the titles
        // must exist before the pager is set up.
        initTabsTitle();
        initViewPager();

        // onResume also calls loadEvents, so on first start two loads begin and the second cancels
        // the first.
        loadEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
	public void onResume() {
    	super.onResume();
		loadEvents();
	}

    @Override
    public void onDestroy() {
    	loadEventTask.cancel();
    	super.onDestroy();
    }

    LoadEventTask loadEventTask;
    private void loadEvents() {
        // An older task still running is cancelled before a new one starts.
        if(loadEventTask != null) {
            loadEventTask.cancel();
        }

        loadEventTask = new LoadEventTask() {
            @Override protected void onResult(final List<Event> result) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if(!isFinishing()) {
                            L.d("events size: " + result.size());
                            EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
                            // Read before the adapter is replaced, so the same tab can be selected
                            // again afterwards.
                            int lastItemNumber = viewPager.getCurrentItem();
                            viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
                            if(isChooseProfile) {
                                // Index 2 is the third tab, titled by R.string.my_event.
                                viewPager.setCurrentItem(2);
                            } else {
                                viewPager.setCurrentItem(lastItemNumber);
                            }
                        }
                    }
                });
            }
            @Override protected void onError(Exception ex) {
                super.onError(ex);
            }
        };
        loadEventTask.execute();
    }


    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // With four tabs no page is more than three away, so a limit of 4 keeps every tab's
        // fragment alive.
        viewPager.setOffscreenPageLimit(4);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

    }
    
    private void initTabsTitle() {
        tabsTitle = new ArrayList<String>();
        tabsTitle.add(getString(R.string.found_event));
        tabsTitle.add(getString(R.string.recommended_event));
        tabsTitle.add(getString(R.string.my_event));
        tabsTitle.add(getString(R.string.friend_event));
    }

    public void searchEvent(View view) {
        // Switches to tab 0, the found_event tab.
        viewPager.setCurrentItem(0);
    }

    class FragmentAdapter extends FragmentPagerAdapter {

		private int mCount;


        public FragmentAdapter(FragmentManager fm) {
            super(fm);
            // Fixed at construction: four titles give four pages.
            mCount = tabsTitle.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gets a SearchFragment carrying the search text, and every other position
            // gets an EventFragment. Both map the position to a type through
            // EventType.getUserType.
            if(position==1) {
                return SearchFragment.newInstance(EventType.getUserType(position), isChooseProfile, value);
            }
            return EventFragment.newInstance(EventType.getUserType(position), isChooseProfile);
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
}
