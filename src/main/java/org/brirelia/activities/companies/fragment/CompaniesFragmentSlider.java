/*
 * Pages through a list of companies with a ViewPager, one CompaniesFragment per entry. Callers
 * hand over the list with setCompanies and may pick a page with setCurrentItem. initView then
 * builds the adapter from that list, so the list must be set before the view is initialised,
 * because getCount reads its size. A page chosen before the pager exists is kept in currentItem
 * and applied once the adapter is attached.
 */
package org.brirelia.activities.companies.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.companies.model.Company;
import org.brirelia.core.BaseFragment;

public class CompaniesFragmentSlider extends BaseFragment {
    private List<Company> companyList;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Page index remembered while viewPager is still null; it is 0 unless setCurrentItem ran
     * earlier.
     */
    private int currentItem;

    public static CompaniesFragmentSlider getInstance() {
        return new CompaniesFragmentSlider();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment_slider;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if(getView() != null) {
            viewPager = (ViewPager) getView().findViewById(R.id.news_pager);
            setupViewPager(viewPager);
        }
    }

    public void setCompanies(List<Company> companyList) {
        this.companyList = companyList;
    }

    public void setCurrentItem(int item) {
        if(viewPager != null) {
            viewPager.setCurrentItem(item);
        } else {
            currentItem = item;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The adapter uses this fragment's child manager, so pages live and die with this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), companyList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The empty list is replaced by the constructor argument, so the adapter reads the same
         * list object the slider was given.
         */
        private List<Company> mCompaniesList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, List<Company> items) {
            super(fm);
            mCompaniesList = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new page bound to the company at that position; for example,
            // position 2 gets companyList.get(2).
            CompaniesFragment companiesListFragment = CompaniesFragment.getInstance();
            companiesListFragment.setCompany(mCompaniesList.get(position));
            return companiesListFragment;
        }

        @Override
        public int getCount() {
            return mCompaniesList.size();
        }
    }
}
