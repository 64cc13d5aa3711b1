/*
 * Gives a ViewPager one transparent, full-size page per tutorial entry, so the pager takes the
 * swipes over the pictures shown beneath it. Each page is a bare View labelled with the entry's
 * title for accessibility. The pager adds each page, removes it when it scrolls away, and matches
 * it back by identity.
 */
package org.brirelia.activities.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the tutorial pager, one per tutorial entry, in list order. The pages are clear: the
 * pager lies over the ViewFlipper, which shows the entry's picture and words, and only takes the
 * swipes, so the pager position matches the flipper page.
 */
public class TutorialAdapter extends PagerAdapter {

    private final Context context;
    private final List<TutorialVO> items;

    public TutorialAdapter(Context context, List<TutorialVO> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        page.setContentDescription(items.get(position).getTitle());
        container.addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == object;
    }
}
