/*
 * Horizontal scroller holding a single TabStrip, a LinearLayout of TextView titles that also
 * paints the indicator bar. setViewPager registers one page-change listener and builds the titles
 * from the adapter. From then on the listener passes the pager's position and fractional offset to
 * the strip, which redraws the bar, and scrolls the row so the current title stays near its left
 * edge. Titles reflect the adapter only as it was when setViewPager ran, so a change in the page
 * count needs another setViewPager call.
 */
package org.brirelia.taxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles for a ViewPager, one per page (the adapter's page titles), with a coloured
 * bar under the current page's title that follows the pager while it is dragged. A tap on a title
 * shows its page. The row scrolls sideways when the titles do not fit, keeping the current title
 * in view; with {@link #setDistributeEvenly(boolean)} the titles share the width equally.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the bar under the title of a page.
     */
    public interface TabColorizer {

        /**
         * Called on each redraw of the strip, for the current page and, during a drag, for the
         * next one as well.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Gap kept between the row's left edge and the current title, converted to pixels in the
     * constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final int mTitleOffset;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private final TabStrip mTabStrip;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Last scroll state reported by the pager, used to tell a drag or settle apart from an
        // instant page change.
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Titles are built only once, so a pager whose adapter now has more pages can report
            // positions with no title; those are ignored.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Scrolls in step with the drag across the current title: at offset 0.5 over a 200 px
            // title the row scrolls 100 px past that title's left edge.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A page chosen without dragging (a tab tap, setCurrentItem) gets no scroll callbacks
            // with offsets, so the bar is moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs on every selection, dragged or not, so only the new page's title is left in the
            // selected state.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the scroller's width, which lets evenly distributed
        // titles fill the row when they fit.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the colours of the bar under the titles; without one, a fixed blue is used.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Makes the titles share the width equally. Takes effect for titles made after the call, so
     * it is called before {@link #setViewPager(ViewPager)}.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds one title per page of the pager's current adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unregistering from the previous pager stops it from driving this row after a switch.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // Old titles are always cleared, so passing null leaves an empty row, and TabStrip then
        // draws no bar.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        // Uses the theme's pressed-state background when the theme defines one; otherwise the
        // title has no background at all.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            textView.setBackgroundResource(outValue.resourceId);
        }
        textView.setAllCaps(true);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            if (mDistributeEvenly) {
                // Width 0 with weight 1 makes the LinearLayout split its width equally: four
                // titles in a 400 px strip get 100 px each, whatever their text.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title != null ? title : "");
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mViewPager at tap time; the titles are rebuilt on every setViewPager,
                    // so this is the pager they were built for.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
            // Sets the first selected state here, because onPageSelected fires only on later
            // changes.
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Puts the bar under the pager's current page without waiting for a scroll callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current title into place when the row is attached, using the title
            // positions from the last layout.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Only the first title at rest scrolls flush to 0; every other target is pulled left
            // by mTitleOffset, e.g. 24 dp at density 2 is 48 px, so a title at left 300 gives
            // scrollX 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // Leave part of the previous title visible.
                targetScrollX -= mTitleOffset;
            }
            // HorizontalScrollView clamps the target to its scroll range, so a negative or
            // too-large value just stops at an end.
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Holds the titles and draws the bar under the current one.
     */
    private static class TabStrip extends LinearLayout {

        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint = new Paint();

        /**
         * Page index and fraction (0 to 1 toward the next page) last passed in; onDraw reads them
         * to place the bar.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;
        private TabColorizer mCustomTabColorizer;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so this turns it on for the bar to be painted.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int getIndicatorColor(int position) {
            return mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();

            // mSelectedPosition can outlast the titles after removeAllViews, so it is checked
            // against the current child count.
            if (childCount > 0 && mSelectedPosition >= 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = getIndicatorColor(mSelectedPosition);

                // The last title has no next one, so its bar is never blended or slid.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    int nextColor = getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // nextColor goes in as color1, so at offset 0.25 the mix is a quarter of
                        // the next colour: from 0xFF0000 toward 0x0000FF it gives red 191 and blue
                        // 63.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    // Slide the bar towards the next title as the pager moves.
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Linear interpolation of both edges: at offset 0.4, between a title spanning
                    // 0..100 and one spanning 100..260, left becomes 40 and right 164.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);
                // The bar sits on the strip's bottom edge, mSelectedIndicatorThickness pixels
                // tall, between the computed left and right.
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
            }
        }

        /**
         * Mixes two colours: ratio 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            // The cast truncates each channel, and the result is always fully opaque because alpha
            // is not blended.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
