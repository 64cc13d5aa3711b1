/*
 * Lets page swiping be switched off at run time. With the flag off, both touch handlers return
 * false before the pager sees the event, so no drag ever starts, while setCurrentItem still
 * changes pages as usual.
 */
package org.brirelia.schedule;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
