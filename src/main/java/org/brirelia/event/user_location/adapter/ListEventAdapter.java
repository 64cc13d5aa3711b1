/*
 * Builds two-line list rows for Event items: the first line holds the name, and the second joins
 * the formatted start time and the place with ", ". getView reuses a recycled row when one is
 * passed in, so every call sets both lines again rather than relying on what the row showed
 * before.
 */
package org.brirelia.event.user_location.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;

/**
 * Rows of events to pick from: the name, and under it the start date and the place.
 */
public class ListEventAdapter extends ArrayAdapter<Event> {

    private static final int ROW_LAYOUT = android.R.layout.simple_list_item_2;

    /**
     * Formats in the locale from UserPreferences rather than the device default; one instance per
     * adapter serves every row.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());

    public ListEventAdapter(Context context) {
        super(context, ROW_LAYOUT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null
                ? convertView
                : LayoutInflater.from(getContext()).inflate(ROW_LAYOUT, parent, false);
        Event event = getItem(position);
        TextView nameView = (TextView) row.findViewById(android.R.id.text1);
        TextView detailsView = (TextView) row.findViewById(android.R.id.text2);
        nameView.setText(event.getName());

        StringBuilder details = new StringBuilder();
        // A start date of 0 counts as no date, so the details line then holds only the place.
        if (event.getStartDate() != 0) {
            // Event dates are stored in seconds.
            details.append(mDateFormat.format(new Date(event.getStartDate() * 1000L)));
        }
        // The venue (where) wins, and the city is used only when where is null or empty; with
        // where empty and a city set, the line reads "<date>, <city>", or just the city when there
        // is no date.
        String place = !TextUtils.isEmpty(event.getWhere()) ? event.getWhere() : event.getCity();
        if (!TextUtils.isEmpty(place)) {
            // The separator goes in only after a date, so a place alone has no leading comma.
            if (details.length() > 0) {
                details.append(", ");
            }
            details.append(place);
        }
        detailsView.setText(details);
        // GONE rather than INVISIBLE, so a row without details shrinks to the name line; a
        // recycled row that was hidden becomes visible again here.
        detailsView.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
