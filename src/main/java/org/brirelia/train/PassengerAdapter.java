/*
 * Renders passengers into rows of the fixed item_list_passenger layout, reusing row views the list
 * hands back. Each row shows the name parsed as HTML, an avatar through a shared ImageLoader, and
 * the event name with its date. The passenger's user id is stored as the tag on the name, event,
 * avatar and imgPm views. The imgPm view is hidden on the row of the signed-in user.
 */
package org.brirelia.train;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.domain.Passenger;

public class PassengerAdapter extends ArrayAdapter<Passenger> {

    private List<Passenger> items;
    private Context mContext;
    private ImageLoader imageLoader;

    /**
     * Used both for the superclass and for inflating new rows, so the two always match.
     */
    private static final int LAYOUT_RESOURCE = R.layout.item_list_passenger;

    public PassengerAdapter(Context context, List<Passenger> items) {
        super(context, LAYOUT_RESOURCE, items);
        this.mContext = context;
        this.items = items;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Passenger passenger = items.get(position);
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(LAYOUT_RESOURCE, null);
        }
        ImageView imgPassengerAvatar = (ImageView) v.findViewById(R.id.imgPassengerAvatar);
        TextView txtPassengerName = (TextView) v.findViewById(R.id.txtPassengerName);
        TextView txtPassengerTarget = (TextView) v.findViewById(R.id.txtPassengerTarget);

        // fromHtml turns markup in the first name into styled text, so "&amp;" shows as "&".
        txtPassengerName.setText((Html.fromHtml(passenger.getFirstName())));
        txtPassengerName.setTag(passenger.getUserId());
        txtPassengerTarget.setTag(passenger.getUserId());
        imgPassengerAvatar.setTag(passenger.getUserId());

        // A missing avatar or event clears whatever a recycled row showed before.
        if (passenger.getAvatar() != null) {
            imageLoader.DisplayImage(passenger.getAvatar(), imgPassengerAvatar);
        } else {
            imgPassengerAvatar.setImageDrawable(null);
        }

        // A null event name and an empty one both clear the line. getEventTime goes straight to
        // Time.set, which takes milliseconds, and the date is shown as day.month.year.
        if (passenger.getEventName() != null && !passenger.getEventName().equals("")) {
            Time time = new Time();
            time.set(passenger.getEventTime());
            txtPassengerTarget.setText(String.format("%s, %s", passenger.getEventName(), time.format("%d.%m.%Y")));
        } else {
            txtPassengerTarget.setText("");
        }

        // When no user id is stored, imgPm is left alone, so a reused row keeps its earlier tag
        // and visibility.
        if (UserPreferences.getUserId() != null) {
            v.findViewById(R.id.imgPm).setTag(passenger.getUserId());

            if (UserPreferences.getUserId().equals(passenger.getUserId())) {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift.
                v.findViewById(R.id.imgPm).setVisibility(View.INVISIBLE);
            } else {
                v.findViewById(R.id.imgPm).setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

}
