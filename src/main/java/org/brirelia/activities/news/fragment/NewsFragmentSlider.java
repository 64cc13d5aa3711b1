package org.brirelia.activities.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.news.model.News;
import org.brirelia.core.BaseFragment;

/**
 * Pages through a list of news, one NewsFragment per page; setNews must come before the view is
 * built because the adapter takes the list then. setNews also keeps the list in the arguments,
 * from which a slider that the system recreates takes it.
 */
public class NewsFragmentSlider extends BaseFragment {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private List<News> newsList;
    private int currentItem;

    public static NewsFragmentSlider getInstance() {
        return new NewsFragmentSlider();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment_slider;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getView() != null) {
            viewPager = (ViewPager) getView().findViewById(R.id.news_pager);
            if (newsList == null && getArguments() != null) {
                newsList = (List<News>) getArguments().getSerializable("news");
            }
            setupViewPager(viewPager);
        }
    }

    public void setNews(List<News> newsList) {
        this.newsList = newsList;
        // A slider already shown keeps its arguments; only their list is replaced.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putSerializable("news", new ArrayList<>(newsList));
    }

    /**
     * Before the pager exists the position is stored and applied in setupViewPager; afterwards it
     * moves the pager directly.
     */
    public void setCurrentItem(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        } else {
            currentItem = position;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The adapter holds the same list reference passed to setNews, so a null list fails at
        // getCount.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), newsList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
    }


    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<News> mNewsList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager, List<News> news) {
            super(manager);
            mNewsList = news;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment bound to the item at that position.
            NewsFragment newsFragment = NewsFragment.getInstance();
            newsFragment.setNews(mNewsList.get(position));
            return newsFragment;
        }

        @Override
        public int getCount() {
            return mNewsList.size();
        }
    }
}
