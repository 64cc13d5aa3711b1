/*
 * Shows schedule events as list rows, each with a time range, an upper-cased title, a favourite
 * star with a matching background colour and an optional nested list of speakers. getView reuses a
 * cached ScheduleHolder per row view, then fills the speaker list, favourite state, title and time
 * in turn and wires the click listeners. The speaker list comes from the event itself or, when
 * that is empty, from a database query through a QueryBuilder built once in the constructor. Row
 * clicks go to one OnClick receiver, and speaker clicks go to the listener passed in, when icons
 * are clickable.
 */
package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;

public class ScheduleAdapter extends ArrayAdapter<ScheduleEvent> {

    private int mScheduleBlueColor;
    private int mScheduleYellowColor;
    private boolean mIsFavoriteFragmentAdapter = false;
    private float mDimen;
    private OnClick mOnClick;
    private ScheduleSpeakerAdapter.OnItemClickListener mOnItemClickListener;
    private boolean mIsIconClickable = true;
    private SimpleDateFormat mDateFormat = DateFormatUtil.getHhMmDateFormat();
    private SimpleDateFormat mDateFavoriteFormat = DateFormatUtil.getDdMmYy();
    private QueryBuilder<Speaker, Long> mQueryBuilder;

    /**
     * A context that implements OnClick becomes the default click receiver; setOnClick can replace
     * it later. Resources and the query builder are prepared once here and shared by every row.
     */
    public ScheduleAdapter(Context context, boolean isFavoriteFragmentAdapter,
                           ScheduleSpeakerAdapter.OnItemClickListener onItemClickListener) {
        super(context, R.layout.schedule_list_layout, new ArrayList<ScheduleEvent>());
        mIsFavoriteFragmentAdapter = isFavoriteFragmentAdapter;
        if (context instanceof ScheduleAdapter.OnClick) {
            mOnClick = (ScheduleAdapter.OnClick) context;
        }
        mOnItemClickListener = onItemClickListener;
        initRes(context);
        initQueryBuilder(context);
    }

    /**
     * Builds the single speaker query builder used by all rows. If the helper or DAO throws
     * SQLException, the error is logged and mQueryBuilder stays null, so initScheduleSpeakerList
     * skips its database fallback.
     */
    private void initQueryBuilder(Context context){
        Dao<Speaker, Long> dao;
        DatabaseHelper databaseHelper;
        try {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            dao = databaseHelper.getDao(Speaker.class);
            mQueryBuilder = dao.queryBuilder();
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    /**
     * Colours and the per-speaker row height are read once so getView does not look them up for
     * every row.
     */
    private void initRes(Context context) {
        mScheduleBlueColor = getContext().getResources().getColor(R.color.schedule_blue);
        mScheduleYellowColor = getContext().getResources().getColor(R.color.schedule_yellow);
        mDimen = context.getResources().getDimension(R.dimen.schedule_speaker_height_size);
    }

    public void setOnClick(OnClick onClick) {
        mOnClick = onClick;
    }

    /**
     * Only rows bound after this call see the new value, because it is read when each row's
     * speaker adapter is created.
     */
    public void setIsIconClickable(boolean isIconClickable) {
        mIsIconClickable = isIconClickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScheduleEvent scheduleEvent = getItem(position);
        if (scheduleEvent.getTitle() == null || TextUtils.isEmpty(scheduleEvent.getTitle())) {
            return null;
        }

        ScheduleHolder scheduleHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_list_layout, parent, false);
            scheduleHolder = new ScheduleHolder(convertView);
            convertView.setTag(scheduleHolder);
        } else {
            scheduleHolder = (ScheduleHolder) convertView.getTag();
        }

        // Recycled rows may carry hidden lines from the first or last position
        View topLineView = convertView.findViewById(R.id.scheduleTopLine);
        // Both lines are set on every bind, in both directions; with three rows, position 0 hides
        // the top line, position 2 hides the bottom line and position 1 shows both.
        topLineView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        View bottomLineView = convertView.findViewById(R.id.scheduleBottomLine);
        bottomLineView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        // Every visual part is reset for this event, because a reused convertView still shows the
        // previous event's speakers, star and listeners.
        initScheduleSpeakerList(scheduleEvent, scheduleHolder);
        initFavoriteView(scheduleEvent, scheduleHolder);
        scheduleHolder.scheduleThemeTextView.setText(scheduleEvent.getTitle() != null ?
                                                             scheduleEvent.getTitle().toUpperCase() : "");
        setTime(scheduleEvent, scheduleHolder.scheduleTime);
        setOnClickListener(scheduleHolder.scheduleDataContainer, scheduleEvent, scheduleHolder);
        setOnClickListener(scheduleHolder.favoriteImageView, scheduleEvent, scheduleHolder);
        return convertView;
    }

    private void initScheduleSpeakerList(ScheduleEvent scheduleEvent, ScheduleHolder scheduleHolder) {
        List<Speaker> speakerNew = scheduleEvent.getListSpeakers();
        // When the event carries no speakers, they are looked up by event id, session id and start
        // date together; a failed query is logged and leaves the row without speakers.
        if((speakerNew == null || speakerNew.size() == 0) && mQueryBuilder != null){
            try {
                speakerNew = mQueryBuilder.where().eq("event_id", scheduleEvent.getEventId()).and()
                        .eq("session_id", scheduleEvent.getId()).and()
                        .eq("start_date", scheduleEvent.getStartDate()).query();
            } catch (SQLException e) {
                L.e(e.toString());
            }
        }
        if (speakerNew != null && speakerNew.size() != 0) {
            // The nested list gets a fixed height of one mDimen per speaker, so 3 speakers at 50
            // px each give 150 px and every item shows without scrolling.
            scheduleHolder.scheduleSpeakerRecycleView.getLayoutParams().height = (int) (mDimen * speakerNew.size());
            scheduleHolder.scheduleSpeakerRecycleView.setVisibility(View.VISIBLE);
            // A new speaker adapter is created on each bind, so nothing from a recycled row's
            // previous speakers is carried over.
            ScheduleSpeakerAdapter adapter = new ScheduleSpeakerAdapter(getContext());
            adapter.setIsIconClickable(mIsIconClickable);
            scheduleHolder.scheduleSpeakerRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            scheduleHolder.scheduleSpeakerRecycleView.setAdapter(adapter);
            scheduleHolder.scheduleSpeakerRecycleView.setHasFixedSize(true);
            // With clickable icons each speaker forwards its click to mOnItemClickListener;
            // otherwise a tap on the speaker list counts as a tap on the event row.
            if (mIsIconClickable) {
                adapter.setOnItemClickListener(mOnItemClickListener);
            } else {
                setOnClickListener(scheduleHolder.scheduleSpeakerRecycleView, scheduleEvent, scheduleHolder);
            }
            // The list is handed over last, after the listener and clickability are set, so the
            // first binding of speaker items already uses them.
            adapter.setSpeakerList(speakerNew);
        } else {
            scheduleHolder.scheduleSpeakerRecycleView.setVisibility(View.GONE);
            // Height is forced to zero along with GONE; the visible branch sets it again from the
            // speaker count, so a recycled row that had no speakers regains its list.
            scheduleHolder.scheduleSpeakerRecycleView.getLayoutParams().height = 0;
        }
    }

    /**
     * The listener captures this event and holder, so re-binding a recycled view replaces it with
     * one for the current event.
     */
    private void setOnClickListener(View v, final ScheduleEvent scheduleEvent, final ScheduleHolder scheduleHolder) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleHolder.OnClick(v, scheduleEvent);
            }
        });
    }

    private void initFavoriteView(ScheduleEvent scheduleEvent, ScheduleHolder scheduleHolder) {
        // The not-favourite look is applied first and then overridden, so a recycled row that was
        // a favourite does not keep the star and yellow background.
        scheduleHolder.favoriteImageView.setImageResource(R.drawable.ic_not_favorite_star);
        scheduleHolder.scheduleDataContainer.setBackgroundColor(mScheduleBlueColor);
        if (scheduleEvent.isFavorite()) {
            scheduleHolder.favoriteImageView.setImageResource(R.drawable.ic_star_favorite);
            scheduleHolder.scheduleDataContainer.setBackgroundColor(mScheduleYellowColor);
        }
    }

    private void setTime(ScheduleEvent scheduleEvent, TextView scheduleTime) {
        // Start and end dates are in seconds and are multiplied to milliseconds for the formatter;
        // the L suffix keeps the product in long arithmetic, so 3600 becomes 3600000.
        String startDate = mDateFormat.format(scheduleEvent.getStartDate() * 1000L);
        String endDate = mDateFormat.format(scheduleEvent.getEndDate() * 1000L);
        scheduleTime.setText(String.format("%s - %s", startDate, endDate));
        // In the favourites list, where events from different days and threads are mixed, the text
        // is replaced with one that also has the start day and the event's thread in parentheses.
        if (mIsFavoriteFragmentAdapter) {
            String dayMonth = mDateFavoriteFormat.format(scheduleEvent.getStartDate() * 1000L);
            scheduleTime.setText(String.format("%s - %s (%s, %s)", startDate, endDate, dayMonth, scheduleEvent.getThread()));
        }
    }

    /**
     * Caches the row's child views, found once per inflated view, and applies their fonts once, at
     * inflation.
     */
    private class ScheduleHolder {
        TextView scheduleTime;
        TextView scheduleThemeTextView;
        ImageView favoriteImageView;
        LinearLayout scheduleDataContainer;
        RecyclerView scheduleSpeakerRecycleView;

        ScheduleHolder(View convertView) {
            scheduleTime = ((TextView) convertView.findViewById(R.id.schedule_time));
            scheduleDataContainer = ((LinearLayout) convertView.findViewById(R.id.scheduleDataContainer));
            scheduleThemeTextView = ((TextView) convertView.findViewById(R.id.scheduleThemeTextView));
            favoriteImageView = ((ImageView) convertView.findViewById(R.id.favoriteImageView));
            scheduleSpeakerRecycleView = ((RecyclerView) convertView.findViewById(R.id.scheduleSpeakerRecycleView));
            Fonts.setFontRobotoBolt(scheduleThemeTextView, getContext());
            Fonts.setFontRobotoThin(scheduleTime, getContext());
        }

        /**
         * Clicks are dropped when no OnClick receiver was set.
         */
        public void OnClick(View view, ScheduleEvent scheduleEvent) {
            if (mOnClick != null) {
                mOnClick.click(view, scheduleEvent);
            }
        }
    }

    /**
     * The receiver gets the view that was tapped (container, star or speaker list) together with
     * the row's event, so it can tell the tap targets apart.
     */
    public interface OnClick {
        void click(View view, ScheduleEvent scheduleEvent);
    }
}
