/*
 * Pull-to-refresh layout that decides whether its content is scrolled by asking a registered
 * NestedScrollView or ListView, so refresh starts only from the top. Register the child with one
 * of the setScrollView overloads; with neither set, canChildScrollUp returns false.
 */
package org.brirelia.taxi.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedSwipeToRefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;
    private NestedScrollView mScrollView;

    public NestedSwipeToRefreshLayout(Context context) {
        super(context);
    }

    public NestedSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        boolean childHasScrolled = false;
        // The scroll view is checked first when both are set, and -1 asks whether it can scroll
        // up.
        if (mScrollView!=null){
            childHasScrolled = mScrollView.canScrollVertically(-1);
        }else if (mListView!=null) {
            childHasScrolled = mListView.getFirstVisiblePosition() != 0;
        }
        return childHasScrolled;
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    public void setScrollView(ListView list) {
        this.mListView = list;
    }
}
