/*
 * Hosts the chat pages in a ViewPager driven by a TabHost strip, with the signed-in user's name
 * and avatar above them. Each tab tag is its page index written as text. A tab change parses the
 * tag and moves the pager, and pager scrolling sets the tab to the pager's current item, so the
 * two stay in step only while tag "n" sits at page n. initialiseTabHost builds the tabs and
 * getFragments builds the pages, separately, so the two must keep the same order. At present there
 * is one tab, the general room, backed by one RoomChatFragment.
 */
package org.brirelia.activities.chat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.MedallionImageView;

public class TabChatFragment extends Fragment implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    protected TabHost mTabHost;
    protected ViewPager mViewPager;
    private ChatTabsAdapter pageAdapter;

    public static TabChatFragment newInstance() {
        TabChatFragment tcf = new TabChatFragment();
        return tcf;
    }

    public static TabChatFragment newInstance(Bundle bundle) {
        TabChatFragment tcf = new TabChatFragment();
        tcf.setArguments(bundle);
        return tcf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets onCreateOptionsMenu run, which empties the menu while this fragment is shown.
        setHasOptionsMenu(true);

        mViewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        // setup must run before any tab is added, because this TabHost is found by id rather than
        // used with a TabActivity.
        mTabHost.setup();
        initialiseTabHost();
        mTabHost.setOnTabChangedListener(this);

        // Building Fragments
        List<Fragment> fragments = getFragments();

        // Uses the child fragment manager, not the activity's one, so the pages belong to this
        // fragment.
        pageAdapter = new ChatTabsAdapter(getChildFragmentManager(), fragments);

        // Setting up the adapter
        mViewPager.setAdapter(pageAdapter);

        // Defining the listener
        mViewPager.setOnPageChangeListener(this);

        TextView userName = (TextView) view.findViewById(R.id.userName);
        userName.setText(UserPreferences.getUserFirstName() + " " + UserPreferences.getUserLastName());
        if (UserPreferences.getUserAvatarUrl() != null) {
            MedallionImageView miv = (MedallionImageView) view.findViewById(R.id.imageButtonAvatar);
            EWLoader.loadTarget(getActivity(), UserPreferences.getUserAvatarUrl(), miv);
        }
        // GA
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("TabChatFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Tab Chat Fragment")
                .build());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    /**
     * Page order here defines the pager indexes that the tab tags point at. Index 0 is the room
     * chat, which gets no room id and so joins the general chat.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(RoomChatFragment.newInstance());

        return fList;
    }

    protected void initialiseTabHost() {

        // Tag "0" matches the room chat's page index. The new TextView is only the tab's content
        // placeholder, since the real content lives in the pager.
        setupTab(new TextView(getActivity()), "0", getString(R.string.chat_tab_general), 0);

    }

    protected void addTab(TabHost.TabSpec tabSpec) {
        mTabHost.addTab(tabSpec);
    }

    /**
     * Builds the tab's indicator from the tab_item layout and gives the TabHost a content factory
     * that returns the given view.
     */
    private void setupTab(final View view, final String tag, final String text, final int imageId) {
        View tabview = createTabView(mTabHost.getContext(), text, imageId);

        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
                .setContent(new TabHost.TabContentFactory() {
                    public View createTabContent(String tag) {
                        return view;
                    }
                });
        mTabHost.addTab(setContent);
    }


    private View createTabView(final Context context, final String text, final int imageId) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setText(text);
        ImageView image = (ImageView) view.findViewById(R.id.ivIcon);
        image.setImageResource(imageId);
        return view;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on that layout's root are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.fragment_tab_content_chat,
                null);

        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

        // Uses the pager's current item rather than arg0, so the tab follows the selected page
        // while scrolling.
        int pos = this.mViewPager.getCurrentItem();
        this.mTabHost.setCurrentTab(pos);
    }

    @Override
    public void onPageSelected(int pos) {

    }

    @Override
    public void onTabChanged(String tabId) {

        // The tag must be a number, or parseInt throws NumberFormatException. For example, tab "0"
        // moves the pager to page 0 without animation.
        int pos = Integer.parseInt(tabId);
        this.mViewPager.setCurrentItem(pos, false);
    }

    class ChatTabsAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the page instances built once in onViewCreated; getItem returns the same instance
         * for a position rather than creating a new one.
         */
        private List<Fragment> fragments;

        public ChatTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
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
