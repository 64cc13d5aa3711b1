/*
 * Feeds a ViewPager from a list of ready-made fragments held by reference. The pager calls
 * getCount for the number of pages and getItem when it first builds a page.
 */
package org.brirelia.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of page fragments; page i is fragments.get(i).
 */
public class TabsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public TabsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never called for one.
        return fragments != null ? fragments.size() : 0;
    }
}
