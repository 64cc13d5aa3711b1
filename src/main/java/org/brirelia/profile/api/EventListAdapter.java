/*
 * Renders Event items as list rows with a small logo, name, location, address and start date and
 * time. Rows are recycled through convertView, and every field is rewritten on each bind so no
 * data from a previous event remains. Logo images are fetched through one ImageLoader owned by the
 * adapter.
 */
package org.brirelia.profile.api;

import android.content.Context;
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
import org.brirelia.activities.event.fragment.entity.Event;

public class EventListAdapter extends ArrayAdapter<Event> {

    private List<Event> mEventItems;
    private ImageLoader mImageLoader;
    private Context mContext;
    private int mRowLayoutId;

    public EventListAdapter(Context context, int textViewResourceId, List<Event> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mEventItems = items;
        this.mRowLayoutId = textViewResourceId;
        // A single loader serves every row this adapter binds.
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The position indexes the same list handed to the superclass, so it must be within that
        // list's size.
        Event event = mEventItems.get(position);

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mRowLayoutId, null);
        }

        // The logo is loaded only when a URL exists. A recycled row without a URL has its image
        // cleared.
        if (event.getLogoSmallUrl() != null)
            mImageLoader.DisplayImage( event.getLogoSmallUrl(), (ImageView)v.findViewById(R.id.imgEvetnLogo) );
        else
            ((ImageView) v.findViewById(R.id.imgEvetnLogo)).setImageDrawable(null);

        // The Event is attached to the row's main view so click handlers can read it from the
        // view.
        View mainView = v.findViewById(R.id.eventItemView);
        mainView.setTag(event);

        TextView txtName = ((TextView) v.findViewById(R.id.txtEventName));
        txtName.setText(event.getName());
        TextView txtLoction = ((TextView) v.findViewById(R.id.txtLocation));
        txtLoction.setText(event.getWhere());

        TextView txtAddress = ((TextView) v.findViewById(R.id.txtAddress));
        txtAddress.setText(event.getAddress());

        Time eventDate = new Time();
        // Time.set(long) treats the start date as epoch milliseconds in the default time zone.
        eventDate.set(event.getStartDate());

        TextView txtDate = ((TextView) v.findViewById(R.id.txtWhen));
        // Date and time share one field; for example, 9 July 2014 at 08:30 shows as "09.07.2014
        // 08:30".
        txtDate.setText(eventDate.format("%d.%m.%Y %H:%M"));

        return v;
    }
}
