/*
 * Binds a list of ScheduleEvents into rows that show a favourite star, a time line and a title.
 * onBindViewHolder reads the event at each position and builds the time line through getDate,
 * which turns the event's start and end times, stored in seconds, into formatted strings. The list
 * is used as passed, and its size sets the row count.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.utils.DateFormatUtil;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    private List<ScheduleEvents> themeList;
    private Context context;


    public ThemeAdapter(Context context, List<ScheduleEvents> themeList) {
        this.context = context;
        this.themeList = themeList;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(context).inflate(R.layout.theme_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        // Both branches set an image, so a recycled row never keeps the star of the event it
        // showed before.
        if (themeList.get(position).isFavorite()) {
            holder.favoriteImage.setImageResource(R.drawable.ic_star_favorite);
        } else {
            holder.favoriteImage.setImageResource(R.drawable.ic_not_favorite_star);
        }
        // The line reads start time, end time and start day from getDate, then the thread, all
        // joined by commas.
        holder.timeAndHall.setText(getDate(themeList.get(position)) + ", " + themeList.get(position).getThread());
        holder.text.setText(themeList.get(position).getTitle());
    }

    private String getDate(ScheduleEvents scheduleTheme){
        StringBuffer stringBuffer = new StringBuffer();
        // Start and end are in seconds and are converted to milliseconds for Date, so a start of
        // 90 becomes 90000 ms. The start is formatted twice, once with the hour pattern and once
        // with the day pattern.
        stringBuffer.append(DateFormatUtil.getHMmDateFormat().format(new Date(TimeUnit.SECONDS.toMillis(scheduleTheme.getStartDate()))))
                .append(", ").append(DateFormatUtil.getHMmDateFormat().format(new Date(TimeUnit.SECONDS.toMillis(scheduleTheme.getEndDate()))))
                .append(", ").append(DateFormatUtil.getDdMmmDateFormat().format(new Date(TimeUnit.SECONDS.toMillis(scheduleTheme.getStartDate()))));
        return stringBuffer.toString();
    }

    @Override
    public int getItemCount() {
        return themeList.size();
    }

    class ThemeHolder extends RecyclerView.ViewHolder {
        private TextView   text;
        private TextView   timeAndHall;
        private ImageView favoriteImage;

        public ThemeHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            timeAndHall = (TextView) itemView.findViewById(R.id.timeAndHall);
            favoriteImage = (ImageView) itemView.findViewById(R.id.favoriteImageView);
        }
    }

}
