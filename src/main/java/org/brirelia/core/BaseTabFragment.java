/*
 * Links a TabHost strip to a ViewPager, so choosing a tab moves the pager and pager scrolling
 * selects the matching tab. onViewCreated finds both views, sets up the TabHost, and calls the
 * subclass's initialiseTabHost to add tabs before it registers the tab listener, so adding tabs
 * does not call onTabChanged. Tab tags must be decimal page indexes, because onTabChanged parses
 * them as ints. The page callbacks reach this class only if a subclass registers it on the pager.
 * Divider styling is reapplied after each tab add, tab change and scroll.
 */
package org.brirelia.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.brirelia.R;

public abstract class BaseTabFragment extends Fragment implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    protected TabHost mTabHost;
    protected ViewPager mViewPager;

    protected abstract void initialiseTabHost();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added when the TabHost is not hosted by a
        // TabActivity.
        mTabHost.setup();
        mTabHost.setBackgroundResource(R.drawable.tab_indicator_ab_holo);

        setDivider();
        initialiseTabHost();
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * The content factory always returns the given view, which is shown in the TabHost's content
     * area. The indicator view is returned so the caller can update it later.
     */
    protected View setupTab(final View view, final String tag, final String text, final int image) {
        View tabview = createTabView(mTabHost.getContext(), text, image);
        setDivider();
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return view;
            }
        });

        mTabHost.addTab(setContent);
        return tabview;
    }

    protected View setupTab(final View view, final String tag, final String text) {
        View tabview = createTabView(mTabHost.getContext(), text);
        setDivider();
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return view;
            }
        });

        mTabHost.addTab(setContent);
        return tabview;
    }

    protected View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.activities_tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setText(text);
        return view;
    }

    protected View createTabView(final Context context, final String text, int image) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setText(text);
        ImageView iv = (ImageView) view.findViewById(R.id.ivIcon);
        iv.setImageResource(image);
        return view;
    }

    /**
     * Gives the tab an empty zero-size content view, since the ViewPager shows the real page; the
     * caller supplies the tag and the indicator.
     */
    protected void addTab(TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(getActivity());
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        setDivider();
        mTabHost.addTab(tabSpec);
    }

    /**
     * The page that the child fragment manager brought back at this position after a restart,
     * since the pager's FragmentPagerAdapter shows that one instead of the given new page.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T restoredPage(int position, T page) {
        // FragmentPagerAdapter tags its pages this way using the item id, which equals the
        // position unless the adapter overrides getItemId; for example, pager id 12 and position 0
        // give "android:switcher:12:0".
        Fragment restored = getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
        return restored != null ? (T) restored : page;
    }

    private void setDivider() {
        mTabHost.getTabWidget().setShowDividers(android.widget.LinearLayout.SHOW_DIVIDER_MIDDLE);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_devider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_content, null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Follows the pager's current item rather than the scroll position, so the tab changes
        // only once the pager has switched its current item.
        int pos = this.mViewPager.getCurrentItem();
        this.mTabHost.setCurrentTab(pos);
        setDivider();
    }

    @Override
    public void onPageSelected(int pos) {

    }

    @Override
    public void onTabChanged(String tabId) {
        // Tags must be page indexes such as "0" or "1"; any other tag throws
        // NumberFormatException. Passing false jumps straight to the page without animating.
        int pos = Integer.parseInt(tabId);
        this.mViewPager.setCurrentItem(pos, false);
        setDivider();
    }

    public void updateTabNameByChildName(Fragment fr, String name) {

    }
}
