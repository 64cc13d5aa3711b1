/*
 * Shows Profile entries as list rows with a rounded avatar, full name, job, status and check-in to
 * check-out date range, and supports text filtering. Two lists are kept: profilesAll, which is the
 * list passed in, and profiles, the subset currently shown, which getCount, getItem and getView
 * read. The filter from getFilter works over profilesAll, and its publishResults swaps profiles
 * for the result before notifying the view. Rows are recycled through a Holder kept in each row's
 * tag.
 */
package org.brirelia.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.RoundedTransformation;

public class PeoplesAdapter extends ArrayAdapter<Profile> {
    /**
     * Static, so all instances and the static Holder share one transformation; each call to the
     * list constructor replaces it using the current corner radius.
     */
    private static RoundedTransformation imageTransformation;
    private List<Profile> profilesAll;
    private List<Profile> profiles;
    private LayoutInflater inflater;

    public PeoplesAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PeoplesAdapter(Context context, List<Profile> profiles) {
        super(context, R.layout.hotels_peoples_list_item);
        this.inflater = LayoutInflater.from(context);
        profilesAll = profiles;
        // A separate list, so filtering can replace profiles while profilesAll keeps every entry.
        this.profiles = new ArrayList<>(profilesAll);
        Collections.copy(profiles, profilesAll);
        int cornerRadius = (int) context.getResources().getDimension(R.dimen.corner_radius);
        imageTransformation = new RoundedTransformation(cornerRadius, 0);
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Profile getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID points at a different profile once the filtered list
        // changes.
        return position;
    }

    @Override
    public void clear() {
        // profilesAll is the caller's own list, so this also empties the list that was passed to
        // the constructor.
        profiles.clear();
        profilesAll.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call over profilesAll, so a query narrows the full list
        // instead of the last result.
        return new SearchFilter(profilesAll) {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result is a new list of matches, or profilesAll itself when the constraint
                // was null.
                profiles = (List<Profile>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hotels_peoples_list_item, null);
            holder = new Holder();
            holder.fromView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.populate(profiles.get(position));
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView title;
        TextView job;
        TextView status;
        TextView dates;
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");

        public Holder() {
        }

        public void fromView(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
            job = (TextView) v.findViewById(R.id.job);
            status = (TextView) v.findViewById(R.id.status);
            dates = (TextView) v.findViewById(R.id.dates);
        }

        public void populate(final Profile p) {
            Picasso.with(icon.getContext()).
                    load(p.getAvatarUrl()).
                    transform(imageTransformation).
                    placeholder(R.drawable.ic_user_placeholder).
                    error(R.drawable.ic_user_placeholder).
                    into(icon);

            // StringUtils.join puts a single space between the first and last name.
            title.setText(StringUtils.join(new String[]{p.getFirstName(), p.getLastName()}, " "));
            job.setText(p.getJob());
            status.setText(p.getStatus());
            // check-in/out dates are stored in seconds
            final String date = dateFormat.format(p.getHotelCheckin().getInDate() * 1000L) +
                    " - " + dateFormat.format(p.getHotelCheckin().getOutDate() * 1000L);
            // Dates print as day, full month name and year, and the whole range is upper-cased, so
            // month names appear in capitals.
            dates.setText(date.toUpperCase());
        }
    }
}
