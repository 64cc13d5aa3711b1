/*
 * ArrayAdapter that shows polls as rows with name, liked icon, vote count and an expired/active
 * status. Each row is colored red or light green, and holders are reused through the view tag.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.R;
import org.brirelia.activities.event.entity.Poll;

public class PollsAdapter extends ArrayAdapter<Poll> {

    /**
     * Starts with an empty list, so rows appear only after polls are added through ArrayAdapter's
     * own methods.
     */
    public PollsAdapter(Context context) {
        super(context, R.layout.item_poll_list, new ArrayList<Poll>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Poll poll = getItem(position);
        PollHolder pollHolder;
        row = convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.item_poll_list, parent, false);
            pollHolder = new PollHolder(row);
            row.setTag(pollHolder);
        } else {
            pollHolder = (PollHolder) row.getTag();
        }

        pollHolder.pollNameTextView.setText(poll.getName());
        // Set on every bind, so a recycled row does not keep the liked icon for a poll that
        // isn't liked.
        if (poll.isLiked()) {
            pollHolder.likedIv.setVisibility(View.VISIBLE);
        } else {
            pollHolder.likedIv.setVisibility(View.GONE);
        }
        // The count is turned into a String so setText is not given an int, which it would treat
        // as a resource id.
        pollHolder.voteCount.setText("" + poll.getTotal());

        // Status text and color are set in both branches, so a recycled row never keeps the other
        // state's red or green.
        if (poll.getExpired()) {
            pollHolder.statusSurvey.setText(parent.getContext().getResources().getString(R.string.status_survey_true));
            // From API 23, the color is resolved with the context theme; older versions use the
            // getColor overload without a theme.
            if (Build.VERSION.SDK_INT >= 23) {
                pollHolder.statusSurvey.setTextColor(parent.getContext().getResources().getColor(R.color.red, parent.getContext().getTheme()));
            } else {
                pollHolder.statusSurvey.setTextColor(parent.getContext().getResources().getColor(R.color.red));
            }
        } else {
            pollHolder.statusSurvey.setText(parent.getContext().getResources().getString(R.string.status_survey_false));
            if (Build.VERSION.SDK_INT >= 23) {
                pollHolder.statusSurvey.setTextColor(parent.getContext().getResources().getColor(R.color.light_green, parent.getContext().getTheme()));
            } else {
                pollHolder.statusSurvey.setTextColor(parent.getContext().getResources().getColor(R.color.light_green));
            }
        }
        return row;
    }

    /**
     * Holds the row's views, found once per inflated row.
     */
    private class PollHolder {
        public TextView pollNameTextView;
        public TextView voteCount;
        public TextView statusSurvey;
        public ImageView likedIv;

        public PollHolder(View view) {
            pollNameTextView = (TextView) view.findViewById(R.id.pollName);
            voteCount = (TextView) view.findViewById(R.id.vote_count);
            statusSurvey = (TextView) view.findViewById(R.id.text_status_survey);
            likedIv = (ImageView) view.findViewById(R.id.likedIv);
        }
    }
}
