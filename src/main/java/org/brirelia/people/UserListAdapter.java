/*
 * Binds User objects to list rows. Each row shows the avatar, the full name, a train line with its
 * date, optionally an event with its date, and an imgPm icon. Rows are recycled through a Holder
 * kept in the view tag, so every bind must set every field and visibility again, or values from
 * the previous user would remain.
 */
package org.brirelia.people;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.utils.EWLoader;

public class UserListAdapter extends ArrayAdapter<User> {

    private Context mContext;
    private int rowLayoutId;
    private List<User> items;
    /**
     * One Time instance is reused for every row and for both dates; it is set immediately before
     * each format call.
     */
    private Time eventDate;

    /**
     * textViewResourceId is inflated as the whole row layout, not used as a TextView id.
     */
    public UserListAdapter(Context context, int textViewResourceId, List<User> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        this.rowLayoutId = textViewResourceId;
        eventDate = new Time();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final User user = items.get(position);

        Holder holder;
        // On first use, a row looks up each child once and stores them in a Holder; recycled rows
        // take the Holder back from the tag.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(rowLayoutId, null);
            holder = new Holder();
            holder.imgPm = (ImageView) v.findViewById(R.id.imgPm);
            holder.userNameView = v.findViewById(R.id.userNameView);
            holder.eventView = v.findViewById(R.id.eventView);
            holder.destenationView = v.findViewById(R.id.destenationView);
            holder.imgPassengerAvatar = (ImageView) v.findViewById(R.id.imgPassengerAvatar);
            holder.txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            holder.txtDestenationDate = (TextView) v.findViewById(R.id.txtDestenationDate);
            holder.txtDestenation = (TextView) v.findViewById(R.id.txtDestenation);
            holder.txtEventDate = (TextView) v.findViewById(R.id.txtEventDate);
            holder.txtEventName = (TextView) v.findViewById(R.id.txtEventName);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        // Ids are re-tagged on every bind so a recycled row carries the current user's id, not the
        // previous one.
        holder.eventView.setTag(user.getId());
        holder.imgPassengerAvatar.setTag(user.getId());
        holder.userNameView.setTag(user.getId());
        holder.destenationView.setTag(user.getId());
        holder.imgPm.setTag(user.getId());

        if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
            EWLoader.load(mContext, user.getAvatarUrl(), holder.imgPassengerAvatar);
            holder.imgPassengerAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Setting the default image here stops a recycled row from keeping another user's
            // avatar.
            holder.imgPassengerAvatar.setImageResource(R.drawable.default_avatar);
        }

        // A missing name part appears as the text 'null'.
        holder.txtUserName.setText(user.getFirstName() + " " + user.getLastName());

        eventDate.set(user.getDepartTime());
        // %d.%m.%Y prints a two-digit day and month and a four-digit year, separated by dots.
        holder.txtDestenationDate.setText(eventDate.format("%d.%m.%Y"));

        holder.txtDestenation.setText("#" + user.getTrainNumber()
                + " " + user.getTrainDepartStation() + " - " + user.getTrainArriveStation());

        // The route text is set before this check, but the block is hidden when either train
        // station is null or empty. A missing train number alone does not hide it.
        if (user.getTrainDepartStation() == null || user.getTrainArriveStation() == null
                || user.getTrainDepartStation().equals("") || user.getTrainArriveStation().equals("")) {
            holder.destenationView.setVisibility(View.GONE);
        } else {
            holder.destenationView.setVisibility(View.VISIBLE);
        }

        if (user.getEventName() == null || user.getEventName().equals("")) {
            holder.eventView.setVisibility(View.GONE);
        } else {
            eventDate.set(user.getEventTime());
            holder.txtEventDate.setText(eventDate.format("%d.%m.%Y"));
            holder.txtEventName.setText(user.getEventName());
            holder.eventView.setVisibility(View.VISIBLE);
        }
        
        // INVISIBLE rather than GONE keeps the icon's space in the layout when it is not shown.
        if (!UserPreferences.getUserId().equals(String.valueOf(user.getId())) && user.isIs_member())
        	holder.imgPm.setVisibility(View.VISIBLE);
        else
        	holder.imgPm.setVisibility(View.INVISIBLE);
        
        v.invalidate();
        return v;
    }

    class Holder {
        private ImageView imgPassengerAvatar;
        private ImageView imgPm;
        private TextView txtUserName;
        private TextView txtDestenationDate;
        private View destenationView;
        private TextView txtDestenation;
        private TextView txtEventName;
        private TextView txtEventDate;
        private View eventView;
        private View userNameView;
    }
}
