/*
 * Lists people together with their train in list_item_people_in_train rows, recycling rows through
 * a ViewHolder in the view tag. populate sets either the loaded avatar or a person icon on white,
 * then the name, then the position and status when they are non-empty. It ends with a one-line
 * train summary taken from the person's check-in. Row ids are user ids parsed as longs.
 */
package org.brirelia.transport;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.People;
import org.brirelia.utils.EWLoader;

public class PeoplesInTrainAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getItem read its current contents.
     */
    private List<People> poplesList;

    public PeoplesInTrainAdapter(Context context, List<People> peoplesList) {
        inflater = LayoutInflater.from(context);
        this.poplesList = peoplesList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return poplesList.size();
    }

    @Override
    public Object getItem(int position) {
        return poplesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Requires a decimal user id within long range; anything else makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(poplesList.get(position).getUserId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only new rows are inflated and have their children looked up; recycled rows carry their
        // holder as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_people_in_train, null);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvTrainName = (TextView) convertView.findViewById(R.id.tvTrainName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        populate(holder, position);

        return convertView;
    }

    private void populate(ViewHolder holder, int position) {
        People people = poplesList.get(position);
        // A null or empty avatar URL falls back to the person icon on white; otherwise the loader
        // fetches the avatar with that icon as its default.
        if (people.getAvatarUrl() != null && !people.getAvatarUrl().isEmpty()) {
            EWLoader.load(context, R.drawable.ic_social_person, people.getAvatarUrl(), holder.imgThumb);
        } else {
            holder.imgThumb.setImageResource(R.drawable.ic_social_person);
            holder.imgThumb.setBackgroundColor(Color.WHITE);
        }
        holder.tvUsername.setText(people.getFirstName() + " " + people.getLastName());
        // Visibility is set on both branches, so a recycled row never keeps a previous person's
        // position or status.
        if (people.getPosition() != null && !people.getPosition().isEmpty()) {
            holder.tvPosition.setVisibility(View.VISIBLE);
            holder.tvPosition.setText(people.getPosition());
        } else {
            holder.tvPosition.setVisibility(View.GONE);
        }
        if (people.getStatus() != null && !people.getStatus().isEmpty()) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(people.getStatus());
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }
        // Every listed person must have a check-in, because the next line dereferences it without
        // a null check and a null one throws NullPointerException.
        Checkin checkin = people.getCheckin();
        // Gives the full number, the passenger's depart station and then the train's arrival
        // station, for example "123 A - B".
        holder.tvTrainName.setText(checkin.getFullNumber() + " " + checkin.getDepartStationPassenger() + " - " + checkin.getArriveStationTrain());
    }

    /**
     * Caches the five child views of one inflated row.
     */
    class ViewHolder {
        ImageView imgThumb;
        TextView tvPosition;
        TextView tvStatus;
        TextView tvTrainName;
        TextView tvUsername;
    }
}
