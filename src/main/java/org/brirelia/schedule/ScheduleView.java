/*
 * Turns a list of sessions into a hand-built vertical timeline inside the scroll view. Callers set
 * the listener, the click flag and the list, then call showEvents, which rebuilds the whole
 * FrameLayout each time. It finds the earliest start and latest end, rounds the start down to the
 * hour, draws one divider and label per hour, and places each session block by an absolute top
 * margin. Changing the list or the flags redraws nothing until showEvents runs again.
 */
package org.brirelia.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brirelia.UserPreferences;
import org.brirelia.schedule.api.ScheduleEvent;

/**
 * A scrolling day timeline of one thread: hour marks down the left side and each session as a
 * block placed by its start and stretched to its end ({@link ScheduleConfig#HOUR_HEIGHT} dp per
 * hour). Tapping a block reports the session to the listener when clicks are on.
 */
public class ScheduleView extends ScrollView {

    /**
     * Width of the hour label column; blocks start at this left margin so they never cover the
     * labels.
     */
    private static final int LABEL_WIDTH_DP = 56;
    /**
     * Short sessions still get at least this height so their text fits, which can make a block
     * reach into the one below it.
     */
    private static final int MIN_BLOCK_HEIGHT_DP = 40;
    private static final int BLOCK_MARGIN_DP = 2;
    /**
     * Session times below this are taken as seconds and multiplied by 1000 in toMillis.
     */
    private static final long SECONDS_LIMIT = 100000000000L;

    /**
     * The only child of the scroll view; every divider, label and block is added to it with
     * absolute top margins.
     */
    private final FrameLayout mTimeline;
    private List<ScheduleEvent> mListEvents = new ArrayList<>();
    private OnEventSelectedListener mEventListener;
    private boolean mIsClickable = true;

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the timeline to at least the visible height when there are only a few hours.
        setFillViewport(true);
        mTimeline = new FrameLayout(context);
        addView(mTimeline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEventListener(OnEventSelectedListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Whether tapping a session reports it; read when the sessions are shown.
     */
    public void setClickListener(boolean isClickable) {
        mIsClickable = isClickable;
    }

    public void setListEvents(List<ScheduleEvent> listEvents) {
        // A null list becomes an empty one, so showEvents only has to check isEmpty.
        mListEvents = listEvents != null ? listEvents : new ArrayList<ScheduleEvent>();
    }

    /**
     * Builds the timeline for the sessions set last.
     */
    public void showEvents() {
        // Old views go first so repeated calls never stack timelines; an empty list leaves the
        // view blank.
        mTimeline.removeAllViews();
        if (mListEvents.isEmpty()) {
            return;
        }
        // First pass finds the span of the day. Each end is clamped to at least its start, so a
        // session whose end is earlier counts as zero length.
        long firstStart = Long.MAX_VALUE;
        long lastEnd = Long.MIN_VALUE;
        for (ScheduleEvent event : mListEvents) {
            long start = toMillis(event.getStartDate());
            long end = Math.max(start, toMillis(event.getEndDate()));
            firstStart = Math.min(firstStart, start);
            lastEnd = Math.max(lastEnd, end);
        }

        // Rounds the earliest start down to the full hour in the device's default time zone, e.g.
        // 09:20 becomes 09:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstStart);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timelineStart = calendar.getTimeInMillis();
        // Ceiling division of the span by one hour, at least 1. Example: a 09:00 rounded start and
        // a last end at 11:10 give 2 h 10 min, which rounds up to 3 hours.
        int hours = (int) Math.max(1, (lastEnd - timelineStart + DateUtils.HOUR_IN_MILLIS - 1) / DateUtils.HOUR_IN_MILLIS);

        int hourHeight = dp(ScheduleConfig.HOUR_HEIGHT);
        int labelWidth = dp(LABEL_WIDTH_DP);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", UserPreferences.getLocale());

        // Draws hours + 1 marks (0 to hours inclusive), so the example above gets labels 09:00 to
        // 12:00 and the last end always lies above the last line.
        for (int hour = 0; hour <= hours; hour++) {
            int top = hour * hourHeight;
            View divider = new View(getContext());
            divider.setBackgroundColor(ScheduleConfig.dividerColor);
            // The divider is at least one pixel high even when the configured dp rounds to zero.
            FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Math.max(1, dp(ScheduleConfig.DIVIDER_HEIGHT)));
            dividerParams.topMargin = top;
            mTimeline.addView(divider, dividerParams);

            TextView label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setTextColor(Color.GRAY);
            label.setText(hourFormat.format(new Date(timelineStart + hour * DateUtils.HOUR_IN_MILLIS)));
            label.setPadding(dp(4), dp(2), dp(4), 0);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
            labelParams.topMargin = top;
            mTimeline.addView(label, labelParams);
        }

        // Second pass: blocks are added after the dividers and labels, so they draw over the
        // lines.
        for (final ScheduleEvent event : mListEvents) {
            long start = toMillis(event.getStartDate());
            long end = Math.max(start, toMillis(event.getEndDate()));
            // Offset from the rounded start scaled to pixels; a 09:20 start on a 09:00 timeline
            // lands a third of an hour's height down.
            int top = (int) ((start - timelineStart) * hourHeight / DateUtils.HOUR_IN_MILLIS);
            // Height follows the duration but never drops under the minimum; a 10-minute session
            // still gets 40 dp.
            int height = Math.max(dp(MIN_BLOCK_HEIGHT_DP), (int) ((end - start) * hourHeight / DateUtils.HOUR_IN_MILLIS));

            View block = createBlock(event, hourFormat.format(new Date(start)) + " - " + hourFormat.format(new Date(end)));
            // The margin is taken off both top and bottom, so back-to-back sessions show a 4 dp
            // gap.
            FrameLayout.LayoutParams blockParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    height - 2 * dp(BLOCK_MARGIN_DP));
            blockParams.topMargin = top + dp(BLOCK_MARGIN_DP);
            blockParams.leftMargin = labelWidth;
            blockParams.rightMargin = dp(BLOCK_MARGIN_DP);
            // Without clicks no listener is attached; mEventListener is read at tap time, so
            // setEventListener may also be called after showEvents.
            if (mIsClickable) {
                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEventListener != null) {
                            mEventListener.onEventSelected(event);
                        }
                    }
                });
            }
            mTimeline.addView(block, blockParams);
        }
        // Room for hours + 1 hour rows, so the last label has space below it.
        mTimeline.setMinimumHeight((hours + 1) * hourHeight);
    }

    /**
     * Builds one session card: time range and type on the first line, the bold title, and an
     * optional description cut to DESCRIPTION_MAX_LINES with an ellipsis.
     */
    private View createBlock(ScheduleEvent event, String time) {
        LinearLayout block = new LinearLayout(getContext());
        block.setOrientation(LinearLayout.VERTICAL);
        block.setBackgroundColor(ScheduleConfig.eventBgColor);
        block.setPadding(dp(6), dp(4), dp(6), dp(4));
        block.setGravity(Gravity.TOP);

        TextView typeView = new TextView(getContext());
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        typeView.setTextColor(ScheduleConfig.eventTypeColor);
        // The type is appended after two spaces only when it has text.
        typeView.setText(TextUtils.isEmpty(event.getType()) ? time : time + "  " + event.getType());
        block.addView(typeView);

        TextView titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(event.getTitle());
        block.addView(titleView);

        // An empty description adds no view at all, so no blank third line appears.
        if (!TextUtils.isEmpty(event.getDescription())) {
            TextView descriptionView = new TextView(getContext());
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descriptionView.setTextColor(Color.DKGRAY);
            descriptionView.setMaxLines(ScheduleConfig.DESCRIPTION_MAX_LINES);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setText(event.getDescription());
            block.addView(descriptionView);
        }
        return block;
    }

    /**
     * Session times come in seconds; values already in milliseconds are kept.
     */
    private static long toMillis(long time) {
        // Example: 1,500,000,000 is under the limit and becomes 1,500,000,000,000;
        // 1,500,000,000,000 is returned unchanged.
        return time < SECONDS_LIMIT ? time * 1000L : time;
    }

    /**
     * Converts dp to pixels with the current display density, dropping the fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
