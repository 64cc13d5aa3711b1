/*
 * Hosts a two-tab pager whose first page is the friends list and whose second is a feed.
 * onViewCreated builds the pages and attaches them to the inherited view pager through a
 * TabsAdapter. It also sends one analytics screen event each time the view is created.
 * initialiseTabHost labels the matching tabs. The page order in getFragments must match the tab
 * tags "0" and "1" so that each tab shows its own page.
 */
package org.brirelia.activities.people.friends;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.BaseTabFragment;
import org.brirelia.core.TabsAdapter;
import org.brirelia.feed.FeedsFragment;

public class MyFriendsListFragment extends BaseTabFragment {

    public static MyFriendsListFragment newInstance() {
        MyFriendsListFragment fragment = new MyFriendsListFragment();
        return fragment;
    }

    public static MyFriendsListFragment newInstance(Bundle args) {
        MyFriendsListFragment fragment = new MyFriendsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base setup runs before the pager below is configured.
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        List<Fragment> fList = getFragments();
        // Pages go through this fragment's child fragment manager, so they belong to this
        // fragment, not to the host activity.
        TabsAdapter eventTabAdapter = new TabsAdapter(getChildFragmentManager(), fList);

        mViewPager.setAdapter(eventTabAdapter);
        // The fragment handles page changes through its base class.
        mViewPager.setOnPageChangeListener(this);

        String id = getResources().getString(R.string.ga_trackingId);
        // A new tracker is created from the tracking id resource on every view creation. The event
        // below is therefore sent again each time the view is rebuilt, for example on returning to
        // this fragment.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(id);

        t.setScreenName("MyFriendsListFragment");
        t.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("My FriendsList Fragment")
                .build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fragment reports an options menu but leaves it empty, which clears any items already
        // placed in it while this screen is shown.
        menu.clear();
    }

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        // Index 0 pairs with tab tag "0" (the friends list) and index 1 with tag "1" (the feed).
        fList.add(FriendsListFragment.newInstance());
        fList.add(FeedsFragment.newInstance());

        return fList;
    }

    @Override
    protected void initialiseTabHost() {
        // Tabs sit on a white background, with the tab_devider drawable drawn only between
        // neighbouring tabs.
        mTabHost.setBackgroundColor(Color.WHITE);
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_devider);
        setupTab(new TextView(getActivity()), "0", getString(R.string.friend_list_tab), 0);
        setupTab(new TextView(getActivity()), "1", getString(R.string.friend_activities_list_tab), 0);
    }
}
