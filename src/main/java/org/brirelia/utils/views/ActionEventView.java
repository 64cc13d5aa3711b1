/*
 * Builds its whole layout in code when constructed: a frame with the icon centred and the badge at
 * top right, then a title of at most two lines. setData binds a title and an icon. update may
 * arrive on any thread; it changes the badge only when its label equals the current title, and it
 * moves the work to the main thread with post when needed. Counts therefore show only after
 * setData has set a title.
 */
package org.brirelia.utils.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObserver;

/**
 * One cell of the event screen's action grid: an icon with its title under it and a round badge
 * in the icon's corner. The icon's drawable id identifies the action. The badge follows the
 * counts that {@link org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObservable}
 * sends for this cell's title.
 */
public class ActionEventView extends LinearLayout implements ActionViewObserver {

    /**
     * Count that shows the badge without a number.
     */
    public static final int BADGE_WITHOUT_NUMBER = -2;

    private static final int BADGE_COLOR = Color.rgb(0xE5, 0x39, 0x35);
    /**
     * Side of the icon box. The frame adds half a badge to it so the badge overlaps the icon's
     * corner.
     */
    private static final int ICON_SIZE_DP = 48;
    private static final int BADGE_SIZE_DP = 18;

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mBadgeView;
    /**
     * Holds the drawable id passed to setData; 0 until then.
     */
    private int mActionViewId;
    /**
     * Null until setData runs; while it is null, update ignores every count.
     */
    private String mTitle;

    public ActionEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        // dp rounds to the nearest pixel, e.g. 8 dp at density 2.625 is 21 px.
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        FrameLayout iconFrame = new FrameLayout(context);
        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconFrame.addView(mIconView, new FrameLayout.LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP), Gravity.CENTER));

        mBadgeView = new TextView(context);
        mBadgeView.setTextColor(Color.WHITE);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mBadgeView.setGravity(Gravity.CENTER);
        // A minimum width equal to the badge height keeps a one-digit count round; longer counts
        // widen the oval.
        mBadgeView.setMinWidth(dp(BADGE_SIZE_DP));
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setShape(GradientDrawable.OVAL);
        badgeBackground.setColor(BADGE_COLOR);
        mBadgeView.setBackgroundDrawable(badgeBackground);
        // Hidden until a count above zero or BADGE_WITHOUT_NUMBER arrives.
        mBadgeView.setVisibility(GONE);
        iconFrame.addView(mBadgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(BADGE_SIZE_DP),
                Gravity.TOP | Gravity.RIGHT));
        // Integer division: 18 / 2 is 9, so the frame is 57 dp square and the 48 dp icon leaves 9
        // dp of room for the badge.
        addView(iconFrame, new LayoutParams(dp(ICON_SIZE_DP + BADGE_SIZE_DP / 2), dp(ICON_SIZE_DP + BADGE_SIZE_DP / 2)));

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitleView.setMaxLines(2);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param title       text under the icon, also the label the badge counts come under
     * @param actionIconId drawable of the icon; it is the id the cell reports when clicked
     */
    public void setData(String title, int actionIconId) {
        // Staleness is decided by the title, not by the icon: binding the same title again keeps
        // the badge it already shows.
        if (mTitle == null || !mTitle.equals(title)) {
            // A recycled cell must not keep the badge of the action it showed before.
            mBadgeView.setVisibility(GONE);
        }
        mTitle = title;
        mActionViewId = actionIconId;
        mTitleView.setText(title);
        mIconView.setImageResource(actionIconId);
        // The title also serves as the accessibility label of the whole cell.
        setContentDescription(title);
    }

    public int getActionViewId() {
        return mActionViewId;
    }

    @Override
    public void update(final int count, final String tabLabel) {
        // Counts sent under another label are ignored.
        if (mTitle == null || !mTitle.equals(tabLabel)) {
            return;
        }
        // Views may only be changed on the main thread, so a count from any other thread is posted
        // to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCount(count);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because setData may have bound the
                    // cell to another title in the meantime.
                    if (mTitle != null && mTitle.equals(tabLabel)) {
                        showCount(count);
                    }
                }
            });
        }
    }

    private void showCount(int count) {
        // Example: 3 shows "3", BADGE_WITHOUT_NUMBER shows an empty dot, and 0, -1 or any other
        // negative hides the badge.
        if (count > 0) {
            mBadgeView.setText(String.valueOf(count));
            mBadgeView.setVisibility(View.VISIBLE);
        } else if (count == BADGE_WITHOUT_NUMBER) {
            mBadgeView.setText("");
            mBadgeView.setVisibility(View.VISIBLE);
        } else {
            mBadgeView.setVisibility(View.GONE);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 9 dp at density 1.5 is 13.5,
        // which becomes 14 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
