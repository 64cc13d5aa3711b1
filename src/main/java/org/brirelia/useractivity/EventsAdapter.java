/*
 * Turns a list of Event objects into rows of list_item_activity_event. getView inflates a row once
 * and keeps its views in a ViewHolder stored as the row's tag, and populate then rewrites every
 * field from the event at that position. Event times arrive in seconds and are converted to
 * milliseconds, both for the date text and for the past-or-upcoming check against the device
 * clock. Logos load through EWLoader over a placeholder icon that is set first.
 */
package org.brirelia.useractivity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EWLoader;

/**
 * Rows of the user's own events in "My activity": logo, name, dates and how many go with the
 * user (no ticket mark: the event says only whether it sells tickets). The adapter shows the
 * caller's list object itself, so the caller refills that list and calls notifyDataSetChanged.
 */
public class EventsAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Event> events;
    /**
     * One formatter is shared by all rows; built from a pattern alone, it formats in the device's
     * default locale and time zone, so the same event can show a different day on another device.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public EventsAdapter(Context context, List<Event> events) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    /**
     * The backend event id, or the local row id for an event that has none.
     */
    @Override
    public long getItemId(int position) {
        // An event id of 0 counts as none, so the local id is tried next and the position last;
        // for example, an event with neither id at position 3 gets id 3.
        Event event = events.get(position);
        if (event.getEventId() != 0) {
            return event.getEventId();
        }
        return event.getId() != null ? event.getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: the row is inflated without
        // attaching (the list view attaches what getView returns) and each view is looked up once;
        // a recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_activity_event, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIconEvent);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvEventName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvEventTime);
            holder.layoutTicket = (LinearLayout) convertView.findViewById(R.id.layoutTicket);
            holder.ivTicket = (ImageView) convertView.findViewById(R.id.ivIconTicket);
            holder.tvTicketName = (TextView) convertView.findViewById(R.id.tvTicketName);
            holder.layoutPeoples = (LinearLayout) convertView.findViewById(R.id.layoutPeoples);
            holder.tvPeoplesPrefix = (TextView) convertView.findViewById(R.id.tvPeoplesCountPrefix);
            holder.tvPeoplesCount = (TextView) convertView.findViewById(R.id.tvPeoplesCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        populate(holder, events.get(position));
        return convertView;
    }

    private void populate(ViewHolder holder, Event event) {
        // Every view is set on each bind, since a recycled row still shows the previous event.
        holder.ivIcon.setImageResource(R.drawable.ic_activity_event);
        // The small logo is preferred and the big one is the fallback; when both are empty the
        // placeholder set just above stays, so a recycled row never keeps the previous event's
        // logo.
        String logo = !TextUtils.isEmpty(event.getLogoSmallUrl())
                ? event.getLogoSmallUrl() : event.getLogoBigUrl();
        if (!TextUtils.isEmpty(logo)) {
            EWLoader.loadAvatarEvent(context, logo, holder.ivIcon);
        }

        holder.tvName.setText(event.getName());

        // Event dates are in seconds; 0 means no end date.
        long start = TimeUnit.SECONDS.toMillis(event.getStartDate());
        long end = TimeUnit.SECONDS.toMillis(event.getEndDate());
        String dates = dateFormat.format(new Date(start));
        // The end is appended only when there is one and it formats to a different day, so an
        // event that starts and ends on the same day shows one date and a two-day event shows
        // "start - end".
        if (event.getEndDate() > 0 && !dateFormat.format(new Date(end)).equals(dates)) {
            dates += " - " + dateFormat.format(new Date(end));
        }
        holder.tvTime.setText(dates);

        holder.layoutTicket.setVisibility(View.GONE);

        // The event counts as past a full day after its end (or its start when it has no end).
        long last = event.getEndDate() > 0 ? end : start;
        holder.layoutPeoples.setVisibility(View.VISIBLE);
        // For example, an event ending at time T keeps the upcoming wording until T plus
        // 86,400,000 ms has passed, and gets the past wording after that.
        if (last + TimeUnit.DAYS.toMillis(1) < System.currentTimeMillis()) {
            holder.tvPeoplesPrefix.setText(R.string.going_with_you_event_past);
        } else {
            holder.tvPeoplesPrefix.setText(R.string.going_with_you_event);
        }
        // The user's friends going there, plus the user.
        holder.tvPeoplesCount.setText(String.valueOf(event.getFriendsCount() + 1));
    }

    /**
     * Holds the views of one inflated row, found once in getView and reused through the row's tag
     * on every later bind.
     */
    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvTime;
        LinearLayout layoutTicket;
        ImageView ivTicket;
        TextView tvTicketName;
        LinearLayout layoutPeoples;
        TextView tvPeoplesPrefix;
        TextView tvPeoplesCount;
    }
}
