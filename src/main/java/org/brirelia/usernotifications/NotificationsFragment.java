/*
 * Shows a tabbed pager of user activity lists: an all-activities tab, then transport, events and
 * hotels tabs. When its view is created, it builds the child fragments, attaches them through a
 * tabs adapter to the pager that the base tab fragment supplies, and sets the action bar title. It
 * keeps a reference to the all-activities fragment so other code can ask it to refresh, and it
 * ignores interaction and loading callbacks from its children.
 */
package org.brirelia.usernotifications;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.activities.event.fragment.BaseTabFragment;
import org.brirelia.base.activities.BaseMainActivity;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.TabsAdapter;
import org.brirelia.useractivity.AllActivitiesListFragment;
import org.brirelia.useractivity.EventsListFragment;
import org.brirelia.useractivity.HotelsListFragment;
import org.brirelia.useractivity.TransportListFragment;

public class NotificationsFragment extends BaseTabFragment implements OnFragmentInteractionListener {
    private TabsAdapter pageAdapter;
    private List<Fragment> fList;
    private BaseListFragment eventsFragment;
    private BaseListFragment hotelsFragment;
    private BaseListFragment transportFragment;
    private AllActivitiesListFragment allFragment;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu is enabled here so that onCreateOptionsMenu runs and clears any items
        // the host activity added.
        setHasOptionsMenu(true);
        fList = getFragments();
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        pageAdapter = new TabsAdapter(getChildFragmentManager(), fList);
        mViewPager.setAdapter(pageAdapter);
        mViewPager.setOnPageChangeListener(this);
        // A limit of 8 is larger than the four pages, so no tab is destroyed when the user swipes
        // away from it.
        mViewPager.setOffscreenPageLimit(8);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).weight = 1;
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.RIGHT);

        initActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater xmlId) {
        // Clearing before the base call removes items put there by the activity or by earlier
        // fragments.
        menu.clear();
        super.onCreateOptionsMenu(menu, xmlId);
    }

    private void initActionBar() {
        if (getActivity() instanceof BaseMainActivity) {
            // The title is set only when the host is a BaseMainActivity and its support action bar
            // exists.
            ActionBar ab = ((BaseMainActivity) this.getActivity()).getSupportActionBar();
            if (ab != null)
                ab.setTitle(R.string.activities);
        }

    }

    /**
     * Creates child fragments, reusing a restored "all" fragment if one exists, and keeps
     * references to them, so refreshAllList can reach the "all" tab.
     */
    private List<Fragment> getFragments() {

        fList = new ArrayList<>();

        allFragment = restoredPage(0, AllActivitiesListFragment.newInstance());
        fList.add(allFragment);

        transportFragment = TransportListFragment.newInstance();
        fList.add(transportFragment);

        eventsFragment = EventsListFragment.newInstance();
        fList.add(eventsFragment);

        hotelsFragment = HotelsListFragment.newInstance();
        fList.add(hotelsFragment);

        return fList;
    }

    @Override
    public void onFragmentInteraction(int eventCode, Bundle params) {
        return;
    }

    @Override
    public void showLoading(boolean need) {
        return;
    }

    /**
     * onViewCreated must have run first; before that, allFragment is null and this call throws.
     */
    public void refreshAllList() {
        allFragment.refreshList();
    }

    @Override
    protected void initialiseTabHost() {
        getActivity();
        mTabHost.setBackgroundColor(Color.WHITE);
    }
}
