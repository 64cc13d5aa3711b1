/*
 * Each layout pass turns the pending scroll in mNextX into a shift dx. It then drops the rows that
 * the shift pushes past either edge, builds rows from the adapter to fill the gaps, and places all
 * children from mDisplayOffset rightwards. Touches go to a GestureDetector. A drag moves mNextX
 * directly, while a fling or a setSelection jump runs the Scroller, and onLayout keeps posting
 * layout requests until the Scroller stops. A data change only sets a flag, which the next layout
 * handles by rebuilding the rows at the old scroll position; an invalidated adapter starts again
 * from the first row. mRemovedViewQueue is the pool of convert views shared by layout, measuring
 * and setSelection.
 */
package org.brirelia.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List that lays its rows out from left to right and scrolls sideways (drag and fling). Only the
 * rows that are on screen exist as child views; rows scrolled out are given back to the adapter
 * as convert views. Child i is adapter position firstVisiblePosition + i. A tap on a row calls
 * the OnItemClickListener, a long press the OnItemLongClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    /**
     * Adapter position of the row just left of the first child, -1 when the first row is shown.
     */
    private int mLeftViewIndex = -1;

    /**
     * Adapter position of the next row to add on the right.
     */
    private int mRightViewIndex = 0;

    /**
     * Scroll position in pixels: the current one, and the one the next layout moves to.
     */
    private int mCurrentX;
    private int mNextX;

    /**
     * Largest scroll position; known once the last row has been measured.
     */
    private int mMaxX = Integer.MAX_VALUE;

    /**
     * Left edge of the first child relative to this view.
     */
    private int mDisplayOffset = 0;

    /**
     * Drives flings and setSelection jumps. onLayout reads its current x on every pass while it is
     * running.
     */
    private Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Recycle pool. Views removed from the layout, or built only to be measured, wait here and are
     * passed to getView as convert views.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    /**
     * Set by the observer and cleared by the next onLayout, so several changes before one layout
     * cause only one rebuild.
     */
    private boolean mDataChanged = false;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The rows are not touched here. onLayout removes and re-adds them with the InLayout
            // calls when it sees the flag.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, an invalidated data set sends the list back to the first row.
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted from onLayout while the Scroller is running. Posting defers the request until the
     * current layout has finished, so every frame of a fling gets its own pass.
     */
    private final Runnable mRequestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), mOnGesture);
        initState();
    }

    /**
     * Returns every index and offset to the state of the first row with an unknown end. It leaves
     * the children alone, so callers must remove them too.
     */
    private void initState() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
    }

    private void reset() {
        initState();
        removeAllViewsInLayout();
        // Dropping the pooled views keeps rows built by an old adapter from being handed to a new
        // one as convert views.
        mRemovedViewQueue.clear();
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its changes from reaching this list after the
        // swap.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        // Rows are not selectable.
        return null;
    }

    /**
     * Scrolls so that the given row is the first one shown (as far as the list can scroll).
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        int x = 0;
        // There is no table of positions, so the target x is the sum of the widths of every
        // earlier row, each built and measured through the pool. For example, rows of 100, 120 and
        // 80 px make position 3 start at 300.
        for (int i = 0; i < position; i++) {
            View child = mAdapter.getView(i, mRemovedViewQueue.poll(), this);
            measureChild(child);
            x += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
        }
        scrollTo(x);
    }

    private void scrollTo(int x) {
        // The scroll has zero duration, so the first computeScrollOffset in onLayout reaches x at
        // once. forceFinished drops any fling in progress first.
        mScroller.forceFinished(true);
        mScroller.startScroll(mNextX, 0, x - mNextX, 0, 0);
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        // Both values come from the indexes just outside the shown rows: mLeftViewIndex 4 and
        // mRightViewIndex 9 mean that rows 5 to 8 are children.
        return mLeftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return mRightViewIndex - 1;
    }

    /**
     * Measures a row that is not added to the list, for setSelection. A row without layout params
     * gets wrap-content width and full height, as in addAndMeasureChild.
     */
    private void measureChild(View child) {
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Before the first layout the list has no width yet; the row then takes the width it wants.
        int widthSpec = getWidth() > 0
                ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getHeight() > 0
                ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // A viewPos of -1 appends and 0 prepends. The true flag keeps the add from requesting
        // another layout in the middle of this one.
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /**
     * With a height that is not fixed, the list is as high as its first row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // The first child on screen is used when there is one; once the list is scrolled, that
            // is not row 0. Without children, row 0 is built from the pool only to be measured.
            View first = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, mRemovedViewQueue.poll(), this);
            if (first.getLayoutParams() == null) {
                first.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
            first.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                    heightMode == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
            // A row built only for measuring goes back to the pool, so the next layout reuses it
            // instead of creating another.
            if (getChildCount() == 0 || first != getChildAt(0)) {
                mRemovedViewQueue.offer(first);
            }
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // For example, a first row 60 px high with padding 8 + 8 gives 76. Under AT_MOST 70
            // the list gets 70; under UNSPECIFIED it gets 76.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, availableHeight);
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter == null) {
            return;
        }

        if (mDataChanged) {
            // Rebuild the rows from the adapter but keep the scroll position.
            int oldCurrentX = mCurrentX;
            initState();
            removeAllViewsInLayout();
            // mCurrentX is now 0 while mNextX keeps the old position, so this pass moves the
            // rebuilt rows by the whole old scroll. A scroll of 250 px gives dx = -250.
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        // While a fling or a setSelection jump is running, the Scroller's position replaces
        // mNextX. A drag writes mNextX directly in onScroll instead.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }

        // Clamping to both edges stops overscroll and ends a fling there. mMaxX is
        // Integer.MAX_VALUE until the last row has been added, so the right limit applies only
        // once it is known.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far every child moves in this pass. Scrolling from 100 to 130 gives dx = -30,
        // which moves the rows 30 px to the left.
        int dx = mCurrentX - mNextX;

        // The order matters. Removing first frees views into the pool for fillList. positionItems
        // must come last, because it adds dx to mDisplayOffset after fillListLeft has moved that
        // offset for the rows it prepended.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        // mCurrentX now equals the position actually drawn, and the next pass measures its dx from
        // here.
        mCurrentX = mNextX;

        if (!mScroller.isFinished()) {
            post(mRequestLayoutRunnable);
        }
    }

    private void fillList(final int dx) {
        // The edges come from where the children were laid out before this pass's shift, and the
        // fill methods add dx to test where those edges will end up. With no children, both start
        // at mDisplayOffset.
        int edge = mDisplayOffset;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = mDisplayOffset;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Adds rows while the right edge, after the shift, is still inside the view. For example,
        // width 480, edge 400 and dx -50 give 350 < 480, so one more row is added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            // The last row's right edge gives the full content width in scroll coordinates.
            // mCurrentX 200, edge 900 and width 480 give mMaxX 620. A list narrower than the view
            // gets 0 and cannot scroll.
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Prepends the row at mLeftViewIndex and moves that index one further left. mDisplayOffset
        // moves left by the row's width, so positionItems places the row before the old first
        // child.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A child whose right edge is at or before 0 after the shift is off screen. Its width is
        // added to mDisplayOffset so that the next child becomes the first one without moving.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // A child that would start at or beyond the right edge is dropped. mRightViewIndex steps
        // back so that the same row is built again when it scrolls back into view.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // dx is applied here and only once. The children then sit edge to edge from the new
            // offset, aligned at the top padding.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes both to the children and to the detector, so child views still get
        // their touches while the list recognises drags, flings and taps.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private boolean onFling(float velocityX) {
        // velocityX is negated so that a finger moving right lowers the scroll position and brings
        // earlier rows into view. The fling is bounded by 0 and mMaxX.
        mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
        requestLayout();
        return true;
    }

    private int findChildAt(MotionEvent e) {
        Rect viewRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(viewRect);
            // Hit rects and the event's coordinates are both relative to this view. The result is
            // a child index, not an adapter position.
            if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching the list stops a running fling. Returning true makes dispatchTouchEvent
            // claim the down event, so the rest of the gesture comes to this view.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontialListView.this.onFling(velocityX);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the finger's movement since the previous event and is positive when the
            // finger moves left, so adding it scrolls with the drag. onLayout clamps the result.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = findChildAt(e);
            if (index >= 0) {
                // Turns the child index into an adapter position: index 2 with mLeftViewIndex 4
                // gives position 7.
                int position = mLeftViewIndex + 1 + index;
                performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = findChildAt(e);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (index >= 0 && listener != null) {
                int position = mLeftViewIndex + 1 + index;
                listener.onItemLongClick(HorizontialListView.this, getChildAt(index), position,
                        mAdapter.getItemId(position));
            }
        }
    };
}
