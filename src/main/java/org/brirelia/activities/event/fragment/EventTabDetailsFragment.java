/*
 * Hosts the event's tab pager inside the details screen. The base class supplies the ViewPager and
 * tab host, and this class fills the pager with its page fragments, here a single about-event
 * page. The details fragment calls refreshFragment after server responses, and activity results
 * are forwarded to the page on screen.
 */
package org.brirelia.activities.event.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.interfaces.EventChangeTabListener;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.event.fragment.tab.TwitterWallFragment;
import org.brirelia.utils.L;

public class EventTabDetailsFragment extends BaseTabFragment implements EventChangeTabListener {

    /**
     * The same list the adapter holds. onActivityResult reads the current page from it.
     */
    private List<Fragment> fragmentList;

    public static EventTabDetailsFragment newInstance() {
        EventTabDetailsFragment f = new EventTabDetailsFragment();
        return f;
    }

    public static EventTabDetailsFragment newInstance(Bundle bundle) {
        EventTabDetailsFragment f = new EventTabDetailsFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundColor(Color.WHITE);
        List<Fragment> fragments = getFragments();
        eventTabAdapter = new EventTabsAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(eventTabAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0, true);
        openTwitterWall();

    }

    private void openTwitterWall() {
        // When the launching intent carries isOpenTwitterwall as true, the pager is asked to show
        // index 3.
        if (getActivity().getIntent().hasExtra("isOpenTwitterwall") &&
                getActivity().getIntent().getBooleanExtra("isOpenTwitterwall", false)) {
            mViewPager.setCurrentItem(3, true);
        }
    }

    @Override
    protected void initialiseTabHost() {
        addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.about_event)));
    }

    private List<Fragment> getFragments() {
        fragmentList = new ArrayList<>();
        fragmentList.add(AboutEventFragment.newInstance(false));
        return fragmentList;
    }

    class EventTabsAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public EventTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    private EventTabsAdapter eventTabAdapter;

    /**
     * i must be below getCount(), or the list's get throws IndexOutOfBoundsException. Only pages
     * that implement EventRefreshTabListener are refreshed.
     */
    public void refreshFragment(int i) {
        if (eventTabAdapter.getItem(i) instanceof EventRefreshTabListener) {
            L.e("Position: " + i);
            ((EventRefreshTabListener) eventTabAdapter.getItem(i)).refreshTab();
        }
    }

    @Override
    public void setCurrentVisibleTab(int index) {
        mViewPager.setCurrentItem(index, true);
    }
    public void setTwitterWallMessageURL(String messageUrl){
        // Index 2 means EVENT_TWITTER_WALL, which exists only when the pager holds more than two pages.
        if (eventTabAdapter.getCount() > 2 && eventTabAdapter.getItem(2) instanceof TwitterWallFragment) {
            ((TwitterWallFragment)eventTabAdapter.getItem(2)).setImageUrl(messageUrl);

        }
    }

    /**
     * Pager position indices for the event pages.
     */
    public class Const {
        public static final int ABOUT_EVENT = 0;
        public static final int BUY_TICKET = 1;
        public static final int EVENT_TWITTER_WALL = 2;
        public static final int TAXI_AFTER = 3;
        public static final int TAXI_BEFOR = 4;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the page on screen before the base class handles it.
        Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
