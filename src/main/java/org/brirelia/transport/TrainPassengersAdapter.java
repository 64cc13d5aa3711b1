/*
 * Supplies list rows for a list of People, each row showing avatar, name, position and status.
 * getView inflates a row only when no recycled view is passed in, caches its child views in a
 * ViewHolder stored as the view's tag, and then populate fills them from the person at that
 * position. The list is held as passed, so the row count follows its current size.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.R;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.transport.api.entities.People;
import org.brirelia.utils.EWLoader;

public class TrainPassengersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<People> peopleList;
    private LayoutInflater lInflater;

    public TrainPassengersAdapter(Context context, ArrayList<People> peopleList) {
        this.context = context;
        this.peopleList = peopleList;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return peopleList.size(); }

    @Override
    public Object getItem(int i) { return peopleList.get(i); }

    /**
     * Ids are positions, so they change if the list is reordered.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false keeps the layout params from the row's
            // XML without adding the row to the parent here.
            view = lInflater.inflate(R.layout.train_passanger_layout, viewGroup, false);
            holder.userAvatar = (ImageView) view.findViewById(R.id.event_user_avatar);
            holder.userName = (TextView) view.findViewById(R.id.textViewUserName);
            // Fonts are set only when a row is created; a recycled row keeps the typefaces it
            // already has.
            Fonts.setFontRobotoRegular(holder.userName, context);
            holder.userPosition = (TextView) view.findViewById(R.id.textViewUserPosition);
            Fonts.setFontRobotoRegular(holder.userPosition, context);
            holder.userStatus = (TextView) view.findViewById(R.id.textViewUserStatus);
            Fonts.setFontRobotoLight(holder.userStatus, context);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        populate(holder, position);
        return view;
    }

    private void populate(ViewHolder holder, int position) {
        People people = (People) getItem(position);
        holder.userName.setText(people.getName());

        // Reset to the default first, so a recycled row never shows the previous person's avatar
        // when this person has no URL or while the remote image loads.
        holder.userAvatar.setImageResource(R.drawable.default_avatar_big);
        if (people.getAvatarUrl() != null && people.getAvatarUrl().length() > 0) {
            EWLoader.loadBigAvatar(context, people.getAvatarUrl(), holder.userAvatar);
        }

        holder.userPosition.setText(people.getPosition());
        holder.userStatus.setText(people.getStatus());
    }

    final class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView userPosition;
        TextView userStatus;
    }
}
