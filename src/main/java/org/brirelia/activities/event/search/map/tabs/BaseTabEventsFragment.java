/*
 * Shows a tabbed pager of event lists whose pages depend on the app flavor type: type 3 gets one
 * page, type 4 and every other value get two. onViewCreated builds the child fragments, registers
 * each one as an IEventViewer and hands each one the events observer. showEvents then fans each
 * incoming EventBuffer out to every registered child on the UI thread. Child lists that were given
 * this fragment as their TabChanger call setTab to switch the pager back to the first page.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.BaseTabFragment;
import org.brirelia.utils.AppContract;

public class BaseTabEventsFragment extends BaseTabFragment implements IEventViewer, TabChanger {

    /**
     * Child pages that receive every showEvents call; filled by initViewers and created lazily on
     * first use.
     */
    private List<IEventViewer> mEventViewer;
    /**
     * Handed to each child only when the children are built, so setEventsObserver must be called
     * before onViewCreated for the children to receive it.
     */
    private IEventsObserver mEventsObserver;

    public static BaseTabEventsFragment newInstance() {
        return new BaseTabEventsFragment();
    }

    @Override
    protected void initialiseTabHost() {
        // The tab order here must match the page order in getFragments, because tab "0" and tab
        // "1" stand for pager positions 0 and 1.
        switch (AppContract.getOneAppFlavorType(getActivity())) {
            case 3:
                addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.app_name).toUpperCase()));
                break;
            case 4:
                addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.event_my_event_tab).toUpperCase()));
                addTab(mTabHost.newTabSpec("1").setIndicator(getActivity().getString(R.string.event_rec_tab)));
                break;
            default:
                addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.event_my_event_tab)));
                addTab(mTabHost.newTabSpec("1").setIndicator(getActivity().getString(R.string.event_rec_tab)));
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Fragment> fragments = getFragments();
        // Uses the child fragment manager because the pages are nested inside this fragment.
        ProfileAdapter eventTabAdapter = new ProfileAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(eventTabAdapter);
        mViewPager.setOnPageChangeListener(this);
        // A limit of 3 is more than the one or two pages built, so every page stays alive and can
        // take showEvents while it is off-screen.
        mViewPager.setOffscreenPageLimit(3);
        // Opens on the second page when there are two; in flavor type 3 only position 0 exists.
        mViewPager.setCurrentItem(1);
    }

    private ArrayList getFragments() {
        List<HomeEventListFragment> fList = new ArrayList<>();

        // Same flavor switch as initialiseTabHost; type 3 yields [company], type 4 yields
        // [my-in-company, company], and the default yields [my, recommended].
        switch (AppContract.getOneAppFlavorType(getActivity())) {
            case 3:
                fList.add(CompanyEventFragment.newInstance());
                break;
            case 4:
                MyEventInCompanyFragment myEventInCompany = MyEventInCompanyFragment.newInstance();
                // The first page can ask this fragment to change the tab through setTab.
                myEventInCompany.setTabChanger(this);
                fList.add(myEventInCompany);
                fList.add(CompanyEventFragment.newInstance());
                break;
            default:
                MyEventList myEventList = MyEventList.newInstance();
                myEventList.setTabChanger(this);
                fList.add(myEventList);
                fList.add(RecommendEventList.newInstance());
                break;
        }

        initViewers(fList);
        // The copy is returned as a raw list because a List<HomeEventListFragment> cannot be
        // passed where the adapter expects a List<Fragment>.
        return new ArrayList<>(fList);
    }

    private void initViewers(List<HomeEventListFragment> fragments) {

        if (mEventViewer == null) {
            mEventViewer = new ArrayList<>();
        }

        for (HomeEventListFragment fragment : fragments) {
            fragment.setEventsObserver(mEventsObserver);
            mEventViewer.add(fragment);
        }
    }

    @Override
    public void showEvents(final EventBuffer eventBuffer) {
        if (isAdded()) {
            // The loop runs on the UI thread so that children can update their views from whatever
            // thread delivered the buffer.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (IEventViewer eventViewer : mEventViewer) {
                        eventViewer.showEvents(eventBuffer);
                    }
                }
            });
        }
    }


    @Override
    public void updateEvents() {
    }

    public void setEventsObserver(IEventsObserver observer) {
        mEventsObserver = observer;
    }

    @Override
    public void setTab(int tabId) {
        // Always moves to page 0, whatever tabId holds. The move is posted to the UI thread and
        // skipped when the pager is not set yet.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Serves the prebuilt fragment list by position, so the page count equals the list size.
     */
    class ProfileAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public ProfileAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
